/*
 * Full-screen picture viewer that reads a serialized list of picture entries and a start index
 * from the launching intent, builds one file URI per entry under the saved-picture directory, and
 * pages through them with a ViewPager. The pager's adapter reads the static URI list, so initData
 * must fill it before initView attaches the adapter. The title-bar buttons act on the page
 * currently shown: they share it through a chooser, copy it into the local picture directory, or
 * delete it after a confirmation dialog. A delete removes the entry from both parallel lists at
 * the same index, rebuilds the pages and finishes the activity once the list is empty.
 */
package com.quarivik.pone.UI.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.Dialog.CustomAlertDialog;
import com.quarivik.pone.base.BaseActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.pone.utils.UtilFile;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.tasks.TaskPictureFileInfo;
import com.quarivik.tasks.Task_delImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PictureShowActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "PictureShowActivity";
    /**
     * Static so the static nested adapter can reach it; index i always matches index i of picList,
     * and each onCreate replaces it with a new list.
     */
    private static List<Uri> pic_uris;
    private ViewPager viewPager;
    private List<TaskPictureFileInfo> picList;

    /**
     * Position in both lists of the picture being acted on; onClick first copies it from the pager
     * so button actions target the visible page.
     */
    private int currentIndex = 0;
    private ImageView iv_back,iv_share,iv_download,iv_delete;

    private SamplePagerAdapter mAdapter;

    private LinearLayout ll_title;
    private SharedPreferences sp_ads_pic_tcolor;

    /**
     * Used only for remote deletes; a finished task shows the success toast, while a timeout or
     * error gives the user no feedback.
     */
    TaskRequestListener delImageInfoListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            CustomToast.show(PictureShowActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
        }
        @Override
        public void onTaskRunTimeout(TaskBase task) {
        }

        @Override
        public void onTaskRunError(TaskBase task) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_show);
        setStatusBar();
        initData();
        initView();
    }

    private void initData(){
        pic_uris = new ArrayList<>();

        picList = new ArrayList<>();
        picList = new ArrayList<>();
        // The caller must put a serializable List under "PIC_INFO"; if the extra is absent the
        // result is null and the size() call below throws.
        picList = (List<TaskPictureFileInfo>) getIntent().getSerializableExtra("PIC_INFO");
        currentIndex = getIntent().getIntExtra("PIC_INDEX",0);

        // Builds the URIs in list order from the save directory plus each entry's name, which
        // keeps the two lists aligned index for index.
        for(int i = 0;i<picList.size();i++){
            pic_uris.add(Uri.fromFile(new File(Constant.DOCUMENT_SAVE_PICTURE + picList.get(i).name)));
        }
    }

    /**
     * 下载图片
     */
    private void downloadPic(){
        String picName = picList.get(currentIndex).name;
       UtilFile.copyFile(Constant.DOCUMENT_SAVE_PICTURE + picName,Constant.DOCUMENT_LOCAL_PICTURE + picName);
        CustomToast.show(this, getString(R.string.download_success), Toast.LENGTH_SHORT);
    }

    /**
     * 分享图片
     */
    private void sharePic(String fileName){
        Uri imgUri = Uri.fromFile(new File(Constant.DOCUMENT_SAVE_PICTURE + fileName));
        Log.d(TAG, "             " + Constant.DOCUMENT_SAVE_PICTURE + fileName);
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("image/*");  //设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);//添加分享内容
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        share_intent = Intent.createChooser(share_intent, "Share");
        startActivity(share_intent);
    }

    /**
     * 删除图片
     */
    private void deletePic(String fileName){
        // Only on a Wi-Fi network whose SSID contains the prefix is a non-local picture deleted
        // remotely, by committing a Task_delImageFile with the file name; in every other case only
        // Local entries are touched.
        if(isWifiConnected(this) && WifiConnect.getInstance(this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)){
            if(picList.get(currentIndex).videoItemType == VideoItemType.Local){
                UtilFile.deleteFile(Constant.DOCUMENT_LOCAL_PICTURE + fileName);
            }else{
                NetTaskManager.getInstance().commitTask(Task_delImageFile.class,
                        delImageInfoListener, fileName);
            }
        }else{
            // Off the matching network a non-local entry is not deleted anywhere, yet onClick
            // still drops it from the lists.
            if(picList.get(currentIndex).videoItemType == VideoItemType.Local){
                UtilFile.deleteFile(Constant.DOCUMENT_LOCAL_PICTURE + fileName);
                CustomToast.show(this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Reports whether the Wi-Fi network type is connected, as given by the legacy NetworkInfo API.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private Uri path2Uri(String filePath) {
        Uri mUri = Uri.parse("content://media/external/images/media");
        Uri mImageUri = null;

        Cursor cursor = this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null,MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor
                    .getColumnIndex(MediaStore.MediaColumns.DATA));
            if (filePath.equals(data)) {
                int imageId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                mImageUri = Uri.withAppendedPath(mUri, ""
                        + imageId);
                break;
            }
            cursor.moveToNext();
        }
        return mImageUri;
    }


    private void initView(){
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        sp_ads_pic_tcolor = getSharedPreferences("adPicName", Context.MODE_PRIVATE);
        // Falls back to "#D6D6D6" when no colour is stored; a stored value must be in a form
        // Color.parseColor accepts, or it throws.
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#D6D6D6");
        ll_title.setBackgroundColor(Color.parseColor(tcolor));
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_download.setOnClickListener(this);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);


        // The layout's view_pager must really be a HackyViewPager, or this cast throws
        // ClassCastException.
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        mAdapter = new SamplePagerAdapter();
        viewPager.setAdapter(mAdapter);
        // Set after the adapter is attached so the pager opens at the index passed in the intent.
        viewPager.setCurrentItem(currentIndex);

    }


    /**
     * 设置沉浸式状态栏
     */
    private void setStatusBar(){
        // Only on KitKat and later is title_view shown and the status bar made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }



    @Override
    public void onClick(View v) {
        currentIndex = viewPager.getCurrentItem();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                sharePic(picList.get(currentIndex).name);
                break;
            case R.id.iv_download:
                downloadPic();
                break;
            case R.id.iv_delete:
                final CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(this);
                dialog.setMsgView(true);
                dialog.setTitle(R.string.warning);
                dialog.setMessage(R.string.delete_picture_tip);
                dialog.setPositiveButton(this.getResources().getString(
                        R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // The name is read before the entry is removed, and both lists are
                                // shortened at the same index so the adapter's URIs stay aligned
                                // with picList.
                                deletePic(picList.get(currentIndex).name);
                                picList.remove(currentIndex);
                                pic_uris.remove(currentIndex);
                                mAdapter.notifyDataSetChanged();

                                // Always jumps back to the first page; deleting index 3 of 5
                                // pictures leaves 4 and shows index 0.
                                currentIndex = 0;
                                viewPager.setCurrentItem(currentIndex);

                                // Closes the viewer once the last picture is deleted.
                                if(picList == null || picList.size() == 0){
                                    finish();
                                }
                            }
                        });
                dialog.setNegativeButton(this.getResources().getString(
                        R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
                break;
        }
    }


    @Override
    public void onBackPressed() {
      // Closes the activity directly on back.
      finish();
    }

    /**
     * Static, so its page count and images come from the static pic_uris list rather than from an
     * activity instance.
     */
    static class SamplePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return pic_uris.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a new zoomable PhotoView loaded from its URI and added at full size;
            // the view itself is returned as the page key.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageURI(pic_uris.get(position));

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // After a delete every page is rebuilt, so each position shows its own picture again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }

    }

}
