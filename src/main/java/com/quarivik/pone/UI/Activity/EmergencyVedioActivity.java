/*
 * Lists the emergency videos, with one tab for videos already downloaded and one for those not yet
 * downloaded, and lets the user share, save or delete them. When Wi-Fi is connected and its SSID
 * contains Constant.WIFI_PREFIS, the list arrives asynchronously through
 * onEmergencyListInitListener. Otherwise it is read at once from FileInfoManager's local records.
 * Either way mVideoList holds every video, splitVideo sorts it into localVideoList and
 * unlocalVideoList, and adapterList points at whichever of the two the active tab shows. Deleting
 * removes the row from adapterList, then reloads everything through refreshData.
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
import android.widget.ListView;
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
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.TaskVideoFileInfo;
import com.quarivik.tasks.Task_delVideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles both its own clicks (back button and tabs) and the per-row button clicks that
 * NewVideoInfoAdapter forwards through CallBack.click.
 */
public class EmergencyVedioActivity extends BaseActivity implements View.OnClickListener, NewVideoInfoAdapter.CallBack {

    private String TAG = EmergencyVedioActivity.class.getSimpleName();

    private ImageView iv_back;

    private VerticalSwipeRefreshLayout vsrl_e_video;

    private ListView lv_e_video;

    private List<TaskVideoFileInfo> mVideoList; //已下载的视频和未下载的视频的合集
    private List<TaskVideoFileInfo> localVideoList;//已下载的视频集合
    private List<TaskVideoFileInfo> unlocalVideoList;//未下载的视频集合
    /**
     * After initView and each tab switch, adapterList is the same object as localVideoList or
     * unlocalVideoList, not a copy. Removing from it or clearing it therefore changes that split
     * list directly.
     */
    private List<TaskVideoFileInfo> adapterList;//用于显示适配器的集合

    private NewVideoInfoAdapter mAdapter;

    /**
     * Set to true when the network list is requested and back to false when onEmergencyListInit
     * delivers it.
     */
    private Boolean isLoadingMore = false;//是否正在加载

    private Boolean isRefresh = false;   //刷新标示

    private LinearLayout ll_tab_download;

    private TextView tv_downloaded;//已下载

    private TextView tv_undownload;//未下载

    /**
     * Preferences file "adPicName"; only its "tcolor" key is read here, to tint the top bar.
     */
    private SharedPreferences sp_ads_pic_tcolor;

    private LinearLayout ll_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_vedio);
        setStatusBar();
        initView();
    }

    private void initView() {
        sp_ads_pic_tcolor = getSharedPreferences("adPicName",
                Context.MODE_PRIVATE);
        // Falls back to "#D6D6D6" when the key is absent. Color.parseColor throws
        // IllegalArgumentException if a stored value is not a colour string it accepts.
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#D6D6D6");
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_top.setBackgroundColor(Color.parseColor(tcolor));

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        vsrl_e_video = (VerticalSwipeRefreshLayout) findViewById(R.id.vsrl_e_video);
        vsrl_e_video.setOnRefreshListener(refreshListener);

        lv_e_video = (ListView) findViewById(R.id.lv_e_video);
        ll_tab_download = (LinearLayout) findViewById(R.id.ll_tab_download);
        tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);
        tv_downloaded.setOnClickListener(this);
        tv_undownload = (TextView) findViewById(R.id.tv_undownload);
        tv_undownload.setOnClickListener(this);


        mVideoList = new ArrayList<>();
        localVideoList = new ArrayList<>();
        unlocalVideoList = new ArrayList<>();
        adapterList = new ArrayList<>();
        // The adapter is built around the initial empty adapterList, and the real list is handed
        // over later through setData. The width passed is the display width in pixels, and
        // "emergency" is passed as the last argument.
        mAdapter = new NewVideoInfoAdapter(adapterList, this,
                getWindowManager().getDefaultDisplay().getWidth(), this, "emergency");
        initData();//加载数据
        // Repointed after initData, so the screen opens on the not-downloaded tab. On the local
        // path, unlocalVideoList has already been filled by splitVideo at this point.
        adapterList = unlocalVideoList;
        lv_e_video.setAdapter(mAdapter);
        mAdapter.setData(adapterList);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * From KitKat on, makes the status bar translucent and shows the title_view placeholder.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Called once from initView and not repeated on resume; later reloads go through refreshData.
     */
    public void initData() {

        // Both conditions must hold: Wi-Fi connected and an SSID containing the prefix. Any other
        // network, or none, takes the local branch.
        if (isWifiConnected(EmergencyVedioActivity.this) && WifiConnect.getInstance(EmergencyVedioActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            isLoadingMore = true;
            FileInfoManager.getInstance().setOnEmergencyListInitListener(onEmergencyListInitListener);
            FileInfoManager.getInstance().getEVideoInfoList();

        } else {
            // The local branch fills the lists synchronously. The Wi-Fi branch leaves them
            // unchanged until the listener fires.
            mVideoList.addAll(FileInfoManager.getInstance().getLocalEVideoInfo());
            splitVideo(mVideoList);
            mAdapter.setData(adapterList);
        }
    }

    /**
     * Empties mVideoList first and then reloads it. On the Wi-Fi path it registers the listener
     * as initData does, since the screen may have been opened off the camera's Wi-Fi.
     */
    public void refreshData() {
        mVideoList.clear();
        if (isWifiConnected(EmergencyVedioActivity.this) && WifiConnect.getInstance(EmergencyVedioActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            isLoadingMore = true;
            FileInfoManager.getInstance().setOnEmergencyListInitListener(onEmergencyListInitListener);
            FileInfoManager.getInstance().getEVideoInfoList();

        } else {
            mVideoList.addAll(FileInfoManager.getInstance().getLocalEVideoInfo());
            splitVideo(mVideoList);
            mAdapter.setData(adapterList);
        }
    }

    /**
     * Checks only the Wi-Fi network's connected state, not which network it is; initData checks
     * the SSID separately.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();

    }

    /**
     * Clears both split lists before refilling them, so calling it again never duplicates entries.
     * For example, three items typed Local, Remote and Local give two in localVideoList and one in
     * unlocalVideoList. Any type other than VideoItemType.Local goes to the not-downloaded list.
     */
    public void splitVideo(List<TaskVideoFileInfo> videoList) {
        localVideoList.clear();
        unlocalVideoList.clear();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).videoItemType == VideoItemType.Local) {
                localVideoList.add(videoList.get(i));
            } else {
                unlocalVideoList.add(videoList.get(i));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Each tab makes itself unclickable and the other clickable, so tapping the tab
            // already shown does nothing.
            case R.id.tv_undownload:
                //切换至未下载
                ll_tab_download.setBackgroundResource(R.mipmap.ic_downloaded);
                tv_downloaded.setTextColor(getResources().getColor(R.color.pink));
                tv_undownload.setTextColor(getResources().getColor(R.color.white));
                tv_undownload.setClickable(false);
                tv_downloaded.setClickable(true);
                // This clears whichever split list adapterList currently points at. splitVideo
                // then rebuilds both lists from mVideoList, so no item is lost.
                adapterList.clear();
                splitVideo(mVideoList);
                adapterList = unlocalVideoList;
                mAdapter.setData(adapterList);
                break;

            case R.id.tv_downloaded:
                //切换至已下载
                ll_tab_download.setBackgroundResource(R.mipmap.ic_undownload);
                tv_downloaded.setTextColor(getResources().getColor(R.color.white));
                tv_undownload.setTextColor(getResources().getColor(R.color.pink));
                tv_downloaded.setClickable(false);
                tv_undownload.setClickable(true);
                adapterList.clear();
                splitVideo(mVideoList);
                adapterList = localVideoList;
                mAdapter.setData(adapterList);

                break;
        }
    }


    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_share://点击了分享
                TaskVideoFileInfo videoInfo = adapterList.get((int) v.getTag());
                // Sharing needs a file on the device, so a tap on a not-yet-downloaded item is
                // ignored.
                if (videoInfo.videoItemType == VideoItemType.Local) {
                    shareVideoDialog(videoInfo.name);
                }
                break;
            case R.id.iv_delete:
                TaskVideoFileInfo item = adapterList.get((int) v.getTag());
                // While any download is running, deleting is refused with a toast, and neither
                // dialog opens.
                if (!VideoDownloadTaskManager.getInstance().isDownloading()) {
                    if (item.videoItemType == VideoItemType.Local) {
                        createDeleteDialog(getResources().getStringArray(R.array.array_delete_local_video), (int) v.getTag());
                    } else {
                        createDeleteOnlineVideoDialog(getResources().getStringArray(R.array.array_delete_online_video), (int) v.getTag());
                    }
                } else {
                    CustomToast.show(this, getString(R.string.undelete_tip), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_save://点击了保存
                createSaveVideoDialog((int) v.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * Shows a reminder before sharing, and only the confirm button goes on to shareVideo. filePath
     * is a file name relative to Constant.DOCUMENT_VIDEO.
     */
    private void shareVideoDialog(final String filePath) {
        CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(this);
        dialog.setMsgView(true);
        dialog.setTitle(R.string.reminder);
        dialog.setMessage(R.string.connect_internet_tip);
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        shareVideo(filePath);
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * The items come from R.array.array_delete_local_video and are matched by index: 0 remote, 1
     * local, 2 both, 3 cancel.
     */
    private void createDeleteDialog(String[] items, final int position) {
        List<String> itemsList = Arrays.asList(items);
        final DeleteDialog deleteDialog = new DeleteDialog(this, R.style.FullHeightDialog);

        //获得屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHight = getResources().getDisplayMetrics().heightPixels;

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Integer division comes first: a 1920-pixel-high screen gives 1920 / 10 * 3 = 576 as the
        // window's y offset.
        lp.y = screenHight / 10 * 3; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        // On a screen 1080 pixels wide, the width is 1080 / 10 * 9 = 972 and the height is 1080 /
        // 25 * 16 = 43 * 16 = 688.
        deleteDialog.getWindow().setLayout(screenWidth / 10 * 9, screenWidth / 25 * 16);

        deleteDialog.setData(itemsList);
        deleteDialog.setOnDeleteItemClickListener(new DeleteDialog.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(int pos) {
                switch (pos) {
                    case 0:  //删除远程
                        // The name is read from adapterList before the row is removed below; after
                        // removal, position would point at a different item or past the end.
                        NetTaskManager.getInstance().
                                commitTask(Task_delVideoFile.class, delVideoFile_netListener, adapterList.get(position).name);
                        VideoDownloadTaskManager.getInstance().removeDownloadtaskIdSet(adapterList.get(position).name);
                        // Removing the row updates the shown split list at once. refreshData then
                        // reloads mVideoList and re-splits it, either immediately or when the
                        // network list arrives.
                        adapterList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 1: //删除本地
                        // Deletes only the copy on the device: the file under
                        // Constant.DOCUMENT_VIDEO, then its TaskVideoFileInfo record. A file that
                        // is already missing is skipped without error.
                        File file = new File(Constant.DOCUMENT_VIDEO + adapterList.get(position).name);
                        if (file.exists()) {
                            file.delete();
                        }
                        TaskVideoFileInfo.delete(adapterList.get(position));
                        VideoDownloadTaskManager.getInstance().setIsDownloadingfalse();
                        adapterList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 2:  //删除远程和本地
                        // Does both deletions: sends the remote delete task, removes the local
                        // file and record, and drops the name from the download task set.
                        NetTaskManager.getInstance().
                                commitTask(Task_delVideoFile.class, delVideoFile_netListener, adapterList.get(position).name);
                        File file1 = new File(Constant.DOCUMENT_VIDEO + adapterList.get(position).name);
                        if (file1.exists()) {
                            file1.delete();
                        }
                        VideoDownloadTaskManager.getInstance().removeDownloadtaskIdSet(adapterList.get(position).name);
                        TaskVideoFileInfo.delete(adapterList.get(position));
                        adapterList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 3: //取消选择
                        deleteDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Used for videos that are not downloaded, where only remote deletion (index 0) and cancel
     * (index 3) have an effect. This dialog gets no item list from here.
     */
    private void createDeleteOnlineVideoDialog(String[] items, final int position) {
        final DeleteOnlineVideoDialog deleteDialog = new DeleteOnlineVideoDialog(this, R.style.FullHeightDialog);

        //获得屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHight = getResources().getDisplayMetrics().heightPixels;

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sits lower than the local dialog: a 1920-pixel-high screen gives 1920 / 14 * 5 = 137 * 5
        // = 685.
        lp.y = screenHight / 14 * 5; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        // Shorter than the local dialog: on a 1080-pixel-wide screen, 1080 / 25 * 12 = 43 * 12 =
        // 516.
        deleteDialog.getWindow().setLayout(screenWidth / 10 * 9, screenWidth / 25 * 12);

        deleteDialog.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(int pos) {
                switch (pos) {
                    case 0:  //删除远程
                        NetTaskManager.getInstance().
                                commitTask(Task_delVideoFile.class, delVideoFile_netListener, adapterList.get(position).name);
                        adapterList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 3: //取消选择
                        deleteDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the download manager to restart all downloads each time the screen comes to the
        // foreground.
        VideoDownloadTaskManager.getInstance().restartAllDownload();
    }

    private void shareVideo(String filePath) {
        Uri uri = Uri.fromFile(new File(Constant.DOCUMENT_VIDEO + filePath));
        Log.d(TAG, "             " + Constant.DOCUMENT_VIDEO + filePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        startActivity(Intent.createChooser(intent, "Share"));

    }

    /**
     * Saving copies nothing. It asks the media scanner to index the existing file so that gallery
     * apps can list it.
     */
    private void createSaveVideoDialog(final int position) {
        CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(this);
        dialog.setMsgView(true);
        dialog.setTitle(R.string.reminder);
        dialog.setMessage(R.string.dialog_save);
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The path is built when the button is pressed, so position must still
                        // index the same item in adapterList at that moment.
                        MediaScannerConnection.scanFile(EmergencyVedioActivity.this, new String[]{
                                Constant.DOCUMENT_VIDEO + adapterList.get(position).name
                        }, null, null);
                        CustomToast.show(EmergencyVedioActivity.this, getResources().getString(R.string.download_success),
                                Toast.LENGTH_SHORT);
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * A pull-to-refresh gesture posts message 1 to refreshHandler instead of reloading inside the
     * callback.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshHandler.sendEmptyMessage(1);

        }
    };

    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:  //刷新
                    refreshData();
                    // The spinner stops as soon as refreshData returns. On the Wi-Fi path that
                    // happens before the network list arrives, and the rows change later, when the
                    // listener fires.
                    vsrl_e_video.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Replaces mVideoList's contents with the received list, then re-splits it. Because
     * adapterList aliases one of the split lists, setData receives the freshly filled list for the
     * current tab.
     */
    FileInfoManager.OnEmergencyListInitListener onEmergencyListInitListener = new FileInfoManager.OnEmergencyListInitListener() {
        @Override
        public void onEmergencyListInit(List<TaskVideoFileInfo> infos) {
            if (mVideoList != null) {
                mVideoList.clear();
            }
            if (mVideoList != null) {
                mVideoList.addAll(infos);
            }
            splitVideo(mVideoList);
            mAdapter.setData(adapterList);
            isLoadingMore = false;
        }
    };


    /**
     * A finished task redraws the list. An error or timeout reloads it, so a video the camera
     * still holds comes back.
     */
    TaskRequestListener delVideoFile_netListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            // Only redraws; nothing is reloaded here, because the row was already removed when the
            // dialog choice was made.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            refreshData();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            refreshData();
        }
    };
}
