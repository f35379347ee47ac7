/*
 * Shows pictures in a three-column grid grouped under date headers, with two tabs: pictures
 * already in the local download folder, and pictures that a remote source lists over Wi-Fi but
 * that are not yet downloaded. Refreshes from onResume and swipe-to-refresh go through
 * pictureRefreshHandler message 1. That handler reads the local folder or commits
 * Task_getAllImageList, depending on the DOWNLOAN_TAG tab, the heartbeat status and whether the
 * Wi-Fi SSID contains WIFI_PREFIS. Local entries pass through setLocalPic and then setHeaders;
 * remote entries pass through splitPic and then setHeaders. The pictureList field is the list
 * shown by the adapter, and the click, long-press and dialog handlers index into it by grid
 * position.
 */
package com.quarivik.pone.UI.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.Adapter.StickyGridAdapter;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.base.BaseActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.FileInfoManager;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.pone.utils.UtilFile;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.TaskPictureFileInfo;
import com.quarivik.tasks.Task_delImageFile;
import com.quarivik.tasks.Task_getAllImageList;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class PictureActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "PictureActivity";
    /**
     * pictureList holds the rows on screen, pictureList_all holds the latest remote listing, and
     * pictureList_local and pictureList_unlocal hold the two halves that splitPic and the local
     * loaders produce.
     */
    private List<TaskPictureFileInfo> pictureList, pictureList_all, pictureList_local, pictureList_unlocal;
    /**
     * Maps a "yyyy-MM-dd" date string to its header id, so every picture from the same day shares
     * one sticky header; entries are never cleared while the activity lives.
     */
    private Map<String, Integer> headerIdMap = new HashMap<String, Integer>();
    /**
     * Static, so header ids keep counting across activity instances while headerIdMap starts empty
     * in each one; ids therefore stay unique but do not restart at zero.
     */
    private static int headerId = 0;
    private SwipeRefreshLayout srl_picture;
    private GridView gv_picture;
    private TextView tv_downloaded, tv_undownload;
    private int DOWNLOAN_TAG = 1;//1 为已下载  2 未下载
    private SharedPreferences sp_ads_pic_tcolor;
    private LinearLayout ll_top, ll_tab_download;
    private ImageView iv_back;
    private StickyGridAdapter myAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_picture);
        setStatusBar();
        initView();
    }

    private void initView() {
        sp_ads_pic_tcolor = getSharedPreferences("adPicName", Context.MODE_PRIVATE);
        // "#D6D6D6" is used when no colour was saved; Color.parseColor throws
        // IllegalArgumentException if the stored string is not a colour it can parse.
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#D6D6D6");
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_top.setBackgroundColor(Color.parseColor(tcolor));
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_tab_download = (LinearLayout) findViewById(R.id.ll_tab_download);
        tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);
        tv_downloaded.setOnClickListener(this);
        tv_undownload = (TextView) findViewById(R.id.tv_undownload);
        tv_undownload.setOnClickListener(this);
        srl_picture = (SwipeRefreshLayout) findViewById(R.id.srl_picture);
        srl_picture.setOnRefreshListener(pictureOnRefreshListener);
        gv_picture = (GridView) findViewById(R.id.gv_picture);
        gv_picture.setOnItemLongClickListener(longClickListener);
        gv_picture.setOnItemClickListener(gvItemClickListener);
        gv_picture.setNumColumns(3);
        gv_picture.setHorizontalSpacing(3);
        gv_picture.setVerticalSpacing(3);
        gv_picture.setPadding(5, 0, 5, 0);
        gv_picture.setVerticalScrollBarEnabled(false);

        pictureList = new ArrayList<>();
        pictureList_all = new ArrayList<>();
        pictureList_local = new ArrayList<>();
        pictureList_unlocal = new ArrayList<>();
        // The adapter starts with the same pictureList instance, so clear() plus
        // notifyDataSetChanged() empties the grid until setData hands it a new list.
        myAdapter = new StickyGridAdapter(PictureActivity.this, pictureList, gv_picture);
        // Runs before setAdapter; with no matching Wi-Fi it changes nothing, so the activity stays
        // on tab 1 with an empty grid until onResume posts the refresh message.
        initData();
        gv_picture.setAdapter(myAdapter);
    }

    /*
    * 使用array将获取的所有图片分为已下载和未下载
    * */
    private void splitPic(List<TaskPictureFileInfo> list) {
        pictureList.clear();
        // Reloaded from the download folder on every call, so the split reflects files copied
        // since the last listing.
        pictureList_local = FileInfoManager.getInstance().getLocalImageName(Constant.DOCUMENT_LOCAL_PICTURE);
        // Both fields now refer to the same list object, so each name removed below as already
        // downloaded also disappears from pictureList_all.
        pictureList_unlocal = pictureList_all;
        for (int i = 0; i < pictureList_local.size(); i++) {
            for (int j = 0; j < pictureList_all.size(); j++) {
                if (pictureList_local.get(i).name.equals(pictureList_all.get(j).name)) {
                    pictureList_unlocal.remove(pictureList_all.get(j));
                }
            }
        }
    }

    /*
    * 获取本地下载文件的时间
    * */
    private List<TaskPictureFileInfo> setLocalPic(List<TaskPictureFileInfo> localPictures) {
        // A fresh ArrayList is built and returned, but the entries are the same objects as the
        // input, which are changed in place.
        List mlist = new ArrayList<TaskPictureFileInfo>();
        for (int i = 0; i < localPictures.size(); i++) {
            TaskPictureFileInfo task = localPictures.get(i);
            task.videoItemType = VideoItemType.Local;
            // Characters 3–8 of the file name are read as two-digit year, month and day; for
            // example, a name whose characters 3–8 are "230415" gives "2023-04-15". A name shorter
            // than nine characters makes substring throw.
            String headerTime = "20" + task.name.substring(3, 5) + "-"
                    + task.name.substring(5, 7) + "-"
                    + task.name.substring(7, 9);//添加时间
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            // Acts as the fallback: if parsing fails, the stack trace is printed and the current
            // time is used.
            Date mDate = new Date();
            try {
                mDate = sf.parse(headerTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Adds 28,800,000 ms (8 hours) and then divides by 1000, so the stored Date carries a
            // count of seconds rather than milliseconds; paserTimeToYM multiplies by 1000 to undo
            // this when building the header key.
            Date BeijingDate = new Date((mDate.getTime() + 28800000) / 1000);
            task.createtime = BeijingDate;
            // timeTitle keeps the raw parsed date string, while headerId grouping is based on
            // createtime.
            task.timeTitle = headerTime;
            mlist.add(task);
        }
        return mlist;
    }

    /*
    * 创建对话框
    * */
    private void createPictureLongClickDialog(String[] arrays, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PictureActivity.this);
        builder.setItems(arrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Only the not-yet-downloaded tab (DOWNLOAN_TAG 2) copies anything; on tab
                        // 1 this item does nothing. The file is copied from the save folder into
                        // the download folder, and the row is dropped from this tab.
                        if (pictureList != null && DOWNLOAN_TAG == 2) {                        //复制图片的路径到下载文件夹
                            String strPath = Constant.DOCUMENT_SAVE_PICTURE + pictureList.get(position).name;
                            UtilFile.copyFile(strPath, Constant.DOCUMENT_LOCAL_PICTURE + pictureList.get(position).name);
                            pictureList.remove(position);
                            myAdapter.notifyDataSetChanged();
                            CustomToast.show(PictureActivity.this, PictureActivity.this.getResources().getString(R.string.download_success), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(PictureActivity.this);
                        builder.setTitle(R.string.warning);
                        builder.setMessage(R.string.delete_picture_tip);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On the matching Wi-Fi, deletion is sent as a Task_delImageFile
                                // carrying the file name, and the row is removed only by
                                // delImageInfoListener. Without that Wi-Fi, both local copies are
                                // deleted and the row is removed at once.
                                if (isWifiConnected(PictureActivity.this) && WifiConnect.getInstance(PictureActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
                                    NetTaskManager.getInstance().commitTask(Task_delImageFile.class, delImageInfoListener, pictureList.get(position).name);
                                } else {
                                    UtilFile.deleteFile(Constant.DOCUMENT_PICTURE + pictureList.get(position).name);
                                    UtilFile.deleteFile(Constant.DOCUMENT_LOCAL_PICTURE + pictureList.get(position).name);
                                    pictureList.remove(position);
                                    myAdapter.notifyDataSetChanged();
                                    CustomToast.show(PictureActivity.this, PictureActivity.this.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        break;
                }
            }

        });
        builder.show();
    }

    AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent mIntent = new Intent(PictureActivity.this, PictureShowActivity.class);
            Bundle bundle = new Bundle();
            // The entire visible list goes to PictureShowActivity together with the tapped index,
            // so the viewer sees the same order the grid shows; the cast requires the list
            // instance to be Serializable.
            bundle.putSerializable("PIC_INFO", (Serializable) pictureList);
            mIntent.putExtras(bundle);
            mIntent.putExtra("PIC_INDEX", position);
            startActivity(mIntent);
        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            String[] arrays;
            // Tab 1 and tab 2 use different string arrays, but both go to the same dialog, where
            // item 0 is download and item 1 is delete.
            if (DOWNLOAN_TAG == 1) {
                arrays = getResources().getStringArray(R.array.array_long_click_picture_item_local);
                createPictureLongClickDialog(arrays, position);
            } else {
                arrays = getResources().getStringArray(R.array.array_long_click_picture_item);
                createPictureLongClickDialog(arrays, position);
            }

            return true;
        }
    };

    /**
     * Receives the reply to the delete task committed from the confirm dialog; the task carries
     * the file name that was requested.
     */
    TaskRequestListener delImageInfoListener = new TaskRequestListener() {

        @Override
        public void onTaskRunFinished(TaskBase task) {
            CustomToast.show(PictureActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
            // The picture is the one the task deleted, found by its name: another long press or a
            // refresh may have come before the reply. Only success removes the row; error and
            // timeout leave the list unchanged.
            String name = ((Task_delImageFile) task).fileName;
            UtilFile.deleteFile(Constant.DOCUMENT_PICTURE + name);
            UtilFile.deleteFile(Constant.DOCUMENT_LOCAL_PICTURE + name);
            for (int i = 0; i < pictureList.size(); i++) {
                if (pictureList.get(i).name.equals(name)) {
                    pictureList.remove(i);
                    break;
                }
            }
            myAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
        }
    };

    SwipeRefreshLayout.OnRefreshListener pictureOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Refresh work goes through the handler so the swipe, onResume and any other sender
            // share one code path.
            pictureRefreshHandler.sendEmptyMessage(1);
        }
    };

    Handler pictureRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    TaskFactory mFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;
                    // Offline heartbeat on the matching Wi-Fi, and any other Wi-Fi, both show only
                    // the downloaded folder whatever tab is selected; only the matching Wi-Fi with
                    // tab 2 asks the remote side for its list.
                    if (mFactory.hearStatus == HearStatus.Value_OffLine && isWifiConnected(PictureActivity.this) && WifiConnect.getInstance(PictureActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {//从心跳来判断是否连上相机
                        pictureList_local = FileInfoManager.getInstance().getLocalImageName(Constant.DOCUMENT_LOCAL_PICTURE);
                        pictureList_local = setLocalPic(pictureList_local);
                        pictureList = setHeaders(pictureList_local);
                        myAdapter.setData(pictureList);
                    } else {
                        if (isWifiConnected(PictureActivity.this) && WifiConnect.getInstance(PictureActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
                            if (DOWNLOAN_TAG == 1) {
                                pictureList_local = FileInfoManager.getInstance().getLocalImageName(Constant.DOCUMENT_LOCAL_PICTURE);
                                pictureList_local = setLocalPic(pictureList_local);
                                pictureList = setHeaders(pictureList_local);
                                myAdapter.setData(pictureList);
                            } else {
                                NetTaskManager.getInstance().commitTask(Task_getAllImageList.class, getImageInfoListener);
                            }
                        } else {
                            pictureList_local = FileInfoManager.getInstance().getLocalImageName(Constant.DOCUMENT_LOCAL_PICTURE);
                            pictureList_local = setLocalPic(pictureList_local);
                            pictureList = setHeaders(pictureList_local);
                            myAdapter.setData(pictureList);
                        }
                    }
                    // Runs as soon as the branch finishes, so for the remote request the spinner
                    // stops before getImageInfoListener fills the grid.
                    srl_picture.setRefreshing(false);
                    break;
            }
        }
    };

    TaskRequestListener getImageInfoListener = new TaskRequestListener() {

        @Override
        public void onTaskRunFinished(TaskBase task) {
            // The remote listing replaces pictureList_all on every reply; error and timeout leave
            // the current grid as it is.
            pictureList_all = ((Task_getAllImageList) task).imageInfos;
            splitPic(pictureList_all);
            // Only pictures whose names are not in the download folder reach the grid, which is
            // what the not-downloaded tab shows.
            pictureList = setHeaders(pictureList_unlocal);
            myAdapter.setData(pictureList);
        }

        @Override
        public void onTaskRunError(TaskBase task) {
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so files copied or deleted in PictureShowActivity
        // are reflected.
        pictureRefreshHandler.sendEmptyMessage(1);
        myAdapter.notifyDataSetChanged();
    }


    private List<TaskPictureFileInfo> setHeaders(List<TaskPictureFileInfo> pictures) {
        // Reverses the pictureList field in place before the new list replaces it, not the
        // pictures argument; the returned list keeps its input order.
        Collections.reverse(pictureList);
        ListIterator<TaskPictureFileInfo> it = pictures.listIterator();
        while (it.hasNext()) {
            TaskPictureFileInfo mPictureFileInfo = it.next();
            // The key is the day, not the month; for example, pictures dated 2023-04-15,
            // 2023-04-15 and 2023-04-16 with headerId starting at 0 get ids 0, 0 and 1, and a
            // later call reuses 0 for any further 2023-04-15 picture.
            String str = paserTimeToYM(mPictureFileInfo.createtime.getTime());
            if (!headerIdMap.containsKey(str)) {
                mPictureFileInfo.headerId = headerId;
                headerIdMap.put(str, headerId);
                headerId++;
            } else {
                mPictureFileInfo.headerId = headerIdMap.get(str);
            }
        }
        return pictures;
    }

    private void initData() {
        // Only a connected Wi-Fi whose SSID contains WIFI_PREFIS makes the screen open on tab 2
        // and request the remote list; the tab styling mirrors the tv_undownload click.
        if (isWifiConnected(PictureActivity.this) && WifiConnect.getInstance(PictureActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            pictureList.clear();
            myAdapter.notifyDataSetChanged();
            DOWNLOAN_TAG = 2;
            ll_tab_download.setBackgroundResource(R.mipmap.ic_downloaded);
            tv_downloaded.setTextColor(getResources().getColor(R.color.pink));
            tv_undownload.setTextColor(getResources().getColor(R.color.white));
            // The active tab's label is made unclickable, so tapping the selected tab again cannot
            // start a second load.
            tv_undownload.setClickable(false);
            tv_downloaded.setClickable(true);

            if (isWifiConnected(PictureActivity.this) && WifiConnect.getInstance(PictureActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
                NetTaskManager.getInstance().commitTask(Task_getAllImageList.class, getImageInfoListener);
            } else {
                pictureList.clear();
                myAdapter.setData(pictureList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly without passing through BaseActivity's back handling.
        finish();
    }

    private void setStatusBar() {
        // On API 19 and above, the status bar becomes translucent and title_view is shown, so the
        // content drawn under the bar sits below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//android4.4及以上
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_undownload:

                // Clears the old rows first so the other tab's pictures are not shown while the
                // remote request is pending.
                pictureList.clear();
                myAdapter.notifyDataSetChanged();
                DOWNLOAN_TAG = 2;
                ll_tab_download.setBackgroundResource(R.mipmap.ic_downloaded);
                tv_downloaded.setTextColor(getResources().getColor(R.color.pink));
                tv_undownload.setTextColor(getResources().getColor(R.color.white));
                tv_undownload.setClickable(false);
                tv_downloaded.setClickable(true);

                if (isWifiConnected(PictureActivity.this) && WifiConnect.getInstance(PictureActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
                    NetTaskManager.getInstance().commitTask(Task_getAllImageList.class, getImageInfoListener);
                } else {
                    pictureList.clear();
                    myAdapter.setData(pictureList);
                }
                break;
            case R.id.tv_downloaded:
                pictureList.clear();
                myAdapter.notifyDataSetChanged();
                DOWNLOAN_TAG = 1;
                ll_tab_download.setBackgroundResource(R.mipmap.ic_undownload);
                tv_downloaded.setTextColor(getResources().getColor(R.color.white));
                tv_undownload.setTextColor(getResources().getColor(R.color.pink));
                tv_downloaded.setClickable(false);
                tv_undownload.setClickable(true);
                pictureList_local = FileInfoManager.getInstance().getLocalImageName(Constant.DOCUMENT_LOCAL_PICTURE);
                // With no downloaded files the grid stays empty and only a toast is shown.
                if (pictureList_local != null && pictureList_local.size() > 0) {
                    pictureList_local = setLocalPic(pictureList_local);
                    pictureList = setHeaders(pictureList_local);
                    myAdapter.setData(pictureList);
                } else {
                    CustomToast.show(PictureActivity.this, getResources().getString(R.string.noLocalPoc), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * 检测Wifi状态
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the Wi-Fi network type only; a connection over another transport counts as not
        // connected.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    /**
     * 解析时间获取到日期
     */
    public static String paserTimeToYM(long date) {

        String times = "";
        // Sets the process-wide default time zone to Asia/Shanghai on every call, which affects
        // all later Date parsing and formatting in the app, including setLocalPic's parse.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat formatYM = new SimpleDateFormat("yyyy-MM-dd");
        // Expects date in seconds, matching the value setLocalPic stores, and multiplies by 1000
        // to get milliseconds.
        times = formatYM.format(new java.util.Date(date * 1000));
        return times;
    }
}
