/*
 * Lists a camera's ordinary videos in two tabs, a network tab for entries whose videoItemType is
 * not Local and a local tab, and offers save, share and delete actions for each row. When the
 * phone is on a Wi-Fi network whose SSID contains Constant.WIFI_PREFIS, the list is requested
 * through FileInfoManager and arrives in VideoListInitListener; otherwise it is read at once from
 * FileInfoManager's local list. Every load fills mVideoList, splitVideo divides it into
 * localVideoList and unlocalVideoList, and adapterList is pointed at whichever of the two the
 * selected tab shows before it goes to the adapter. Deletes remove the row from adapterList at
 * once and then reload through refreshData, and camera-side deletes report back through
 * delVideoFile_netListener.
 */
package com.quarivik.pone.UI.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.Adapter.NewVideoInfoAdapter;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.CustomView.VerticalSwipeRefreshLayout;
import com.quarivik.pone.UI.Dialog.CustomAlertDialog;
import com.quarivik.pone.UI.Dialog.DeleteDialog;
import com.quarivik.pone.UI.Dialog.DeleteOnlineVideoDialog;
import com.quarivik.pone.base.BaseActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.FileInfoManager;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.pone.swipeview.SwipeMenuListView;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.TaskVideoFileInfo;
import com.quarivik.tasks.Task_delVideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * As the adapter's CallBack, it gets taps on a row's share, delete and save icons through click.
 */
public class NormalVideoActivity extends BaseActivity implements NewVideoInfoAdapter.CallBack {
    private String TAG = "NormalVideoActivity";
    private VerticalSwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    private NewVideoInfoAdapter mAdapter;//适配器
    /**
     * Only an empty placeholder until initView has run initData. After that it is the same object
     * as localVideoList or unlocalVideoList, so clearing it or removing from it changes that split
     * list too.
     */
    private List<TaskVideoFileInfo> adapterList; //展示数据的集合
    /**
     * Everything last loaded, local and network together. splitVideo always rebuilds both split
     * lists from it, so a tab switch shows this list rather than earlier removals.
     */
    private List<TaskVideoFileInfo> mVideoList; //全部数据（本地+网络）
    private List<TaskVideoFileInfo> localVideoList; //本地视频
    private List<TaskVideoFileInfo> unlocalVideoList; //网络视屏
    /**
     * Set true when the camera list is requested and back to false once it arrives.
     */
    private Boolean isLoadingMore = false;
    private Boolean isRefresh = false;
    private SwipeMenuListView mListView;
    private SharedPreferences sp_ads_pic_tcolor;//背景色
    private LinearLayout ll_top,ll_tab_download;//top容器、tab容器
    private RelativeLayout rl_mid;//最外层标题栏
    private TextView tv_downloaded,tv_undownload;//本地，网络tab
    private ImageView iv_back;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_video);
        setStatusBar();
        initView();
    }

    /***
     * 根据视频类型进行拆分
     *
     * @param videoList
     */
    public void splitVideo(List<TaskVideoFileInfo> videoList) {
        // Both lists are emptied first so repeated calls, one per load or tab switch, do not
        // duplicate entries. Since adapterList aliases one of them, the visible list is rebuilt in
        // place.
        localVideoList.clear();
        unlocalVideoList.clear();
        // Any item whose type is not Local goes to the network list. For example, items typed
        // Local, other, Local end up as two local entries and one network entry, in that order.
        for(int i=0;i<videoList.size();i++){
            if(videoList.get(i).videoItemType == VideoItemType.Local){
                localVideoList.add(videoList.get(i));
            }else {
                unlocalVideoList.add(videoList.get(i));
            }
        }
    }

    /**
     * 创建保存视频到相册的dialog
     *
     * @param position 视频位置
     */
    private void createSaveVideoDialog(final int position) {
        CustomAlertDialog.Builder dialog=new CustomAlertDialog.Builder(this);
        dialog.setMsgView(true);
        dialog.setTitle(R.string.reminder);
        dialog.setMessage(R.string.dialog_save);
        dialog.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Asks the media scanner to index the file under Constant.DOCUMENT_VIDEO so the
                // gallery can see it. No completion callback is passed, so the toast below appears
                // without waiting for the scan.
                MediaScannerConnection.scanFile(NormalVideoActivity.this,
                        new String[]{Constant.DOCUMENT_VIDEO + adapterList.get(position).name}, null, null);
                CustomToast.show(NormalVideoActivity.this,NormalVideoActivity.this.getResources().getString(R.string.download_success),Toast.LENGTH_SHORT);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /***
     * 显示已下载到本地的视频的删除方式
     *
     * @param items
     */
    private void createDeleteDialog(String[] items, final int position) {
        // Wraps the labels in a fixed-size list for DeleteDialog. The handler below treats index 0
        // as camera delete, 1 as phone delete, 2 as both and 3 as dismiss.
        List<String> itemsList = Arrays.asList(items);
        final DeleteDialog deleteDialog= new DeleteDialog(this,R.style.FullHeightDialog);
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;    // 屏幕宽度
        int screenHight = this.getResources().getDisplayMetrics().heightPixels;    // 屏幕高度

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Integer division happens before the multiply. On a 1920-pixel-tall screen 1920/10*3
        // gives 576; on a 1080-pixel-wide one the size below becomes 1080/10*9 = 972 by 1080/25*16
        // = 43*16 = 688.
        lp.y = screenHight/10*3;
        dialogWindow.setAttributes(lp);
        deleteDialog.getWindow().setLayout(screenWidth/10*9, screenWidth/25*16); // 宽高
        deleteDialog.setData(itemsList);
        deleteDialog.setOnDeleteItemClickListener(new DeleteDialog.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(int pos) {
                switch (pos) {
                    case 0: //只删除摄像头上的视频
                        // Sends the camera delete and drops the name from the download manager's
                        // task-id set, but leaves the phone copy and its stored record alone.
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class,
                                delVideoFile_netListener,adapterList.get(position).name);
                        VideoDownloadTaskManager.getInstance().removeDownloadtaskIdSet(adapterList.get(position).name);
                        // The row is removed before the camera replies. refreshData then reloads,
                        // and the adapter is told to redraw.
                        adapterList.remove(position);
                        refreshData();//删除之后重新遍历调整列表
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 1: //手机删除
                        // Removes only the phone's file and its stored record and calls
                        // setIsDownloadingfalse on the download manager. No camera request is
                        // sent.
                        File file = new File(Constant.DOCUMENT_VIDEO + adapterList.get(position).name);
                        if(file.exists()){
                            file.delete();
                        }
                        TaskVideoFileInfo.delete(adapterList.get(position));
                        VideoDownloadTaskManager.getInstance().setIsDownloadingfalse();
                        adapterList.remove(position);
                        refreshData();//删除之后重新遍历调整列表
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 2:
                        // Does both at once: the camera delete request, removal of the phone file
                        // and record, and removal of the name from the download task-id set.
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class,
                                delVideoFile_netListener,adapterList.get(position).name);
                        File file1 = new File(Constant.DOCUMENT_VIDEO + adapterList.get(position).name);
                        if(file1.exists()){
                            file1.delete();
                        }
                        VideoDownloadTaskManager.getInstance().removeDownloadtaskIdSet(adapterList.get(position).name);
                        TaskVideoFileInfo.delete(adapterList.get(position));
                        adapterList.remove(position);
                        refreshData();//删除之后重新遍历调整列表
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 3:
                        deleteDialog.dismiss();
                        break;
                }
            }
        });

        deleteDialog.show();
    }


    /***
     * 提示网络视频删除
     *
     * @param items
     */
    private void createDeleteOnlineVideoDialog(String[] items, final int position) {
        final DeleteOnlineVideoDialog deleteDialog= new DeleteOnlineVideoDialog(this,R.style.FullHeightDialog);

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;    // 屏幕宽度
        int screenHight = this.getResources().getDisplayMetrics().heightPixels;    // 屏幕高度

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // This dialog sits lower than the local delete dialog and is shorter. On a 1920 by 1080
        // screen, y is 1920/14*5 = 137*5 = 685 and the height is 1080/25*12 = 43*12 = 516.
        lp.y = screenHight/14*5;
        dialogWindow.setAttributes(lp);
        deleteDialog.getWindow().setLayout(screenWidth/10*9, screenWidth/25*12); // 宽高

        deleteDialog.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(int pos) {
                // Only index 0 (camera delete) and index 3 (dismiss) act. Any other index leaves
                // the dialog open.
                switch (pos) {
                    case 0:
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class,
                                delVideoFile_netListener,adapterList.get(position).name);
                        adapterList.remove(position);
                        refreshData();//删除之后重新遍历调整列表
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 3:
                        deleteDialog.dismiss();
                        break;
                }
            }
        });

        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time this screen comes back, including right after onCreate, so the download
        // manager restarts its downloads whenever the screen becomes visible.
        VideoDownloadTaskManager.getInstance().restartAllDownload();
    }

    private void setStatusBar() {
        // On API 19 and up the status bar becomes translucent and title_view is made visible.
        // Older versions keep both as the layout defines them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initView() {
        //设置背景色
        sp_ads_pic_tcolor = getSharedPreferences("adPicName", Context.MODE_PRIVATE);
        // The stored color comes from the "adPicName" preferences and defaults to #D6D6D6.
        // Color.parseColor throws IllegalArgumentException if the stored string is not a color it
        // can parse.
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#D6D6D6");

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_top.setBackgroundColor(Color.parseColor(tcolor));
        rl_mid = (RelativeLayout) findViewById(R.id.rl_mid);
        rl_mid.setBackgroundColor(Color.parseColor(tcolor));

        ll_tab_download = (LinearLayout) findViewById(R.id.ll_tab_download);
        tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);
        tv_downloaded.setOnClickListener(clickListener);
        tv_undownload = (TextView) findViewById(R.id.tv_undownload);
        tv_undownload.setOnClickListener(clickListener);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(clickListener);

        swipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.vsrl_normal_video);

        mVideoList = new ArrayList<>();
        localVideoList = new ArrayList<>();
        unlocalVideoList = new ArrayList<>();
        adapterList = new ArrayList<>();
        // The adapter receives the current empty adapterList, the display width in pixels, this
        // activity in two places, and the string normal.
        mAdapter=new NewVideoInfoAdapter(adapterList, this
                , this.getWindowManager().getDefaultDisplay().getWidth(), this,"normal");
        initData();
        // adapterList starts as a fresh empty list so that initData's offline branch hands the
        // adapter an empty list. Only from here on is it an alias of unlocalVideoList, which makes
        // the network tab the first one shown. Keep this assignment after initData and before
        // setData.
        adapterList = unlocalVideoList;

        mListView = (SwipeMenuListView) findViewById(R.id.lv_normal_video);
        mListView.setAdapter(mAdapter);
        // setData receives the aliased network list, so the first screen shows network entries
        // until a load or tab switch replaces them.
        mAdapter.setData(adapterList);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    public void refreshData() {
        // Cleared first so the camera reply, which appends to mVideoList, replaces the previous
        // load instead of adding to it. On the Wi-Fi path the shown list keeps its current rows
        // until that reply arrives.
        mVideoList.clear();
        // Same test as initData: Wi-Fi must be connected and its SSID must contain
        // Constant.WIFI_PREFIS. Any other network, or none, falls back to the phone's list.
        if (isWifiConnected(this) && WifiConnect.getInstance(this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            isLoadingMore = true;
            // Registered here as in initData, since the screen may have been opened off the
            // camera's Wi-Fi.
            FileInfoManager.getInstance().setOnVideoListInitListener(VideoListInitListener);
            FileInfoManager.getInstance().getNormalVideoInfo();
        } else {
            mVideoList.addAll(FileInfoManager.getInstance().getLocalNVideoInfo());
            splitVideo(mVideoList);
            mAdapter.setData(adapterList);
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of using the default back handling.
        finish();
    }

    /****
     * 获取普摄视频列表
     */
    public void initData(){
        // Unlike refreshData it does not clear mVideoList. initView calls it right after creating
        // that list, so the list is empty here.
        if (isWifiConnected(this) && WifiConnect.getInstance(this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            isLoadingMore = true;
            FileInfoManager.getInstance().setOnVideoListInitListener(VideoListInitListener);
            FileInfoManager.getInstance().getNormalVideoInfo();
        } else {
            mVideoList.addAll(FileInfoManager.getInstance().getLocalNVideoInfo());
            splitVideo(mVideoList);
            mAdapter.setData(adapterList);
        }
    }

    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Checks only whether the Wi-Fi interface is connected; mobile data is not considered.
        return wifiNetworkInfo.isConnected(); //判断wifi是否已连接
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                // The icon's tag holds the row position as an Integer. Sharing is offered only for
                // Local entries, so tapping the share icon of a network entry does nothing.
                TaskVideoFileInfo videoInfo = adapterList.get((Integer) v.getTag());
                if (videoInfo.videoItemType == VideoItemType.Local) {
                    shareVideoDialog(videoInfo.name);
                }
                break;
            case R.id.iv_delete:
                final TaskVideoFileInfo item = adapterList.get((Integer) v.getTag());
                // While the download manager reports a download in progress, the delete is refused
                // with a toast. Otherwise local and network entries get different dialogs.
                if(!VideoDownloadTaskManager.getInstance().isDownloading()){
                    if (item.videoItemType == VideoItemType.Local) {
                        createDeleteDialog(getResources().getStringArray(R.array.array_delete_local_video), (Integer) v.getTag());
                    } else {
                        createDeleteOnlineVideoDialog(getResources().getStringArray(R.array.array_delete_online_video), (Integer) v.getTag());
                    }
                }else {
                    CustomToast.show(this,this.getString(R.string.undelete_tip),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_save:
                // Unlike share, the row type is not checked here. The dialog works on the name of
                // the entry at that position.
                createSaveVideoDialog((Integer) v.getTag());
                break;
        }
    }

    /**
     * 分享视频
     */
    private void shareViedo(String filePath) {
        // filePath is a bare file name joined to Constant.DOCUMENT_VIDEO. The file Uri built from
        // it is sent as EXTRA_STREAM to a chooser titled Share.
        Uri uri = Uri.fromFile(new File(Constant.DOCUMENT_VIDEO + filePath));
        Log.d(TAG,"             "+Constant.DOCUMENT_VIDEO + filePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void shareVideoDialog(final String filePath){
        // Shows a confirm dialog with a connect-to-internet message before sharing. Only the
        // confirm button goes on to shareViedo.
        CustomAlertDialog.Builder dialog=new CustomAlertDialog.Builder(this);
        dialog.setMsgView(true);
        dialog.setTitle(R.string.reminder);
        dialog.setMessage(R.string.connect_internet_tip);
        dialog.setPositiveButton(getResources().getString(R.string.confirm),new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                shareViedo(filePath);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * 删除摄像头中视频回调
     */
    TaskRequestListener delVideoFile_netListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            // This only redraws the list. The row was already removed when the delete was chosen;
            // a timeout or error reloads the list, so a video the camera still holds comes back.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            refreshData();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            refreshData();
        }
    };

    //刷新监听
    public SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The refresh is posted to refreshHandler as message 1 rather than run inline.
            refreshHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it handles its messages on
     * the main looper.
     */
    Handler refreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    refreshData();
                    // The spinner stops right after refreshData returns, without waiting for a
                    // camera reply on the Wi-Fi path.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    //点击监听
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_back: //返回按钮
                    finish();
                    break;
                case R.id.tv_undownload: //网络视频
                    ll_tab_download.setBackgroundResource(R.mipmap.ic_downloaded);//设置容器图片
                    tv_downloaded.setTextColor(getResources().getColor(R.color.pink));//设置本地文字颜色
                    tv_undownload.setTextColor(getResources().getColor(R.color.white));//设置网络文字颜色
                    // The active tab is made unclickable so tapping it again does nothing, and the
                    // other tab is made clickable.
                    tv_undownload.setClickable(false);
                    tv_downloaded.setClickable(true);
                    // This clears whichever split list adapterList currently aliases. splitVideo
                    // then rebuilds both from mVideoList before adapterList is pointed at the
                    // network list.
                    adapterList.clear();
                    splitVideo(mVideoList);
                    adapterList = unlocalVideoList;
                    mAdapter.setData(adapterList);
                    break;
                case R.id.tv_downloaded://本地视频
                    ll_tab_download.setBackgroundResource(R.mipmap.ic_undownload);//设置容器图片
                    tv_downloaded.setTextColor(getResources().getColor(R.color.white));
                    tv_undownload.setTextColor(getResources().getColor(R.color.pink));
                    tv_downloaded.setClickable(false);
                    tv_undownload.setClickable(true);
                    // Same sequence as the network tab, ending with adapterList aliasing
                    // localVideoList.
                    adapterList.clear();
                    splitVideo(mVideoList);
                    adapterList = localVideoList;
                    mAdapter.setData(adapterList);
                    break;
            }
        }
    };

    FileInfoManager.OnVideoListInitListener VideoListInitListener = new FileInfoManager.OnVideoListInitListener() {
        @Override
        public void onVideoListInit(List<TaskVideoFileInfo> infos) {
            // Appends to mVideoList, which refreshData cleared and initData found empty. It then
            // splits the list and shows whichever list the current tab aliases.
            mVideoList.addAll(infos);
            splitVideo(mVideoList);
            mAdapter.setData(adapterList);
            isLoadingMore = false;
        }

        @Override
        public void onVideoListInitError() {
            // On error or timeout, only a log line and a toast are produced; the lists are left as
            // they were.
            Log.e("NormalVideoFragment","请求失败");
            CustomToast.show(NormalVideoActivity.this, NormalVideoActivity.this.getString(R.string.load_error_try_again), Toast.LENGTH_SHORT);
        }

        @Override
        public void onVideoListInitTimeout() {
            Log.e("NormalVideoFragment","请求超时");
            CustomToast.show(NormalVideoActivity.this, NormalVideoActivity.this.getString(R.string.connection_timeout), Toast.LENGTH_SHORT);
        }
    };
}
