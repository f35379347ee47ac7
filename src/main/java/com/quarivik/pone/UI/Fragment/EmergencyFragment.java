/*
 * Shows emergency videos in a swipe-menu list. When Wi-Fi is connected and the SSID contains
 * "P_ONE_", the list comes from FileInfoManager's device request; otherwise it comes from locally
 * stored info. mVideoList is the one list behind the adapter: initData and refreshData fill it,
 * directly or through onEmergencyListInitListener when the device list arrives. Swiping a row
 * shows a delete item. Clicking it opens one of two dialogs, chosen by whether the item is local;
 * each option deletes on the device, locally or both, then reloads the list. Pull-to-refresh posts
 * a message whose handler runs refreshData.
 */
package com.quarivik.pone.UI.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.Activity.VideoActivity;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.CustomView.VerticalSwipeRefreshLayout;
import com.quarivik.pone.UI.Dialog.DeleteDialog;
import com.quarivik.pone.UI.Dialog.DeleteOnlineVideoDialog;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.FileInfoManager;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.pone.swipeview.SwipeMenu;
import com.quarivik.pone.swipeview.SwipeMenuCreator;
import com.quarivik.pone.swipeview.SwipeMenuItem;
import com.quarivik.pone.swipeview.SwipeMenuListView;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.TaskVideoFileInfo;
import com.quarivik.tasks.Task_delVideoFile;
import com.quarivik.tasks.Task_getVideoFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmergencyFragment extends BaseFragment {
    /**
     * Set true when the device list is requested and false when onEmergencyListInit delivers it.
     */
    private Boolean isLoadingMore = false;
    private Boolean isRefresh = false;
    /**
     * The same instance is given to the adapter, so it is changed in place and then passed to
     * setData or followed by notifyDataSetChanged.
     */
    private List<TaskVideoFileInfo> mVideoList;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuListView mListView;
    public VideoInfoAdapter mAdapter;
    /**
     * Application context, used for toasts, swipe menu items and the Wi-Fi and SSID checks.
     */
    private Context context;

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so paused downloads restart whenever this screen
        // returns.
        VideoDownloadTaskManager.getInstance().restartAllDownload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local view is returned directly. BaseFragment's view field and its detach step are
        // not used here.
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        context = getActivity().getApplicationContext();
        swipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.m_emergency_swiperefreshlayout);
        mVideoList = new ArrayList<TaskVideoFileInfo>();
        mListView = (SwipeMenuListView) view.findViewById(R.id.m_emergency_listView);
        // Must exist before initData, because the local branch of initData calls mAdapter.setData
        // at once.
        mAdapter = new VideoInfoAdapter(mVideoList, context);
        initData();
        mListView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(onMenuItemClickListener);
        return view;
    }

    //侧滑创建
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Builds two items per row: index 0 is a 10 dp transparent spacer and index 1 is the 130
        // dp delete item. The click listener handles both indices the same way, so tapping the
        // spacer also opens a delete dialog.
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem swipeMenuItem = new SwipeMenuItem(context);          // transparent spacer item
            swipeMenuItem.setBackground(R.color.transparent);
            swipeMenuItem.setWidth(dp2px(10));                                 // set item width
            menu.addMenuItem(swipeMenuItem);
            SwipeMenuItem deleteItem = new SwipeMenuItem(context);             // create "delete" item
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));   // set item background
            deleteItem.setWidth(dp2px(130));                                   // set item width
            deleteItem.setIcon(R.mipmap.ic_delete);                            // set an icon for the item
            menu.addMenuItem(deleteItem);                                      // add to menu
        }
    };

    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // An empty list is filled from the local emergency info before indexing. If that is
            // empty too, the click is ignored.
            if (mVideoList == null || mVideoList.size() <= 0) {
                List<TaskVideoFileInfo> localVideo = FileInfoManager.getInstance().getLocalEVideoInfo();      //获取本地视频文件信息
                if (localVideo == null || localVideo.size() <= 0) {
                    return false;
                }
                mVideoList.addAll(localVideo);
            }
            // Assumes position is within mVideoList. When mVideoList was empty, the indices are
            // those of the local list just added.
            TaskVideoFileInfo item = mVideoList.get(position);
            switch (index) {
                case 0:
                case 1:
                    // Deletion is refused while any download runs, and a toast is shown instead.
                    if (!VideoDownloadTaskManager.getInstance().isDownloading()) {
                        // Local items get the four-option dialog. All other types get the online
                        // dialog, which only deletes on the device or cancels.
                        if(item.videoItemType == VideoItemType.Local){
                            createDeleteDialog(getResources().getStringArray(R.array.array_delete_local_video), position);
                        }else{
                            createDeleteOnlineVideoDialog(getResources().getStringArray(R.array.array_delete_online_video), position);
                        }
                    } else {
                        CustomToast.show(getActivity(), getString(R.string.undelete_tip), Toast.LENGTH_SHORT);
                    }
                    break;
            }
            return false;
        }
    };


    /**
     * Chooses the source by connection. With Wi-Fi connected to an SSID like "P_ONE_x", the list
     * arrives later through the listener. Otherwise the local info is appended at once and handed
     * to the adapter.
     */
    public void initData() {
        if (isWifiConnected(context) && WifiConnect.getInstance(context).getWIfi_SSID().contains("P_ONE_")) {                                                                 //判断是否连上WiFi并且SSID为P_ONE
            isLoadingMore = true;
            // Registered before the request so the delivered list reaches this fragment's
            // listener.
            FileInfoManager.getInstance().setOnEmergencyListInitListener(onEmergencyListInitListener);
            FileInfoManager.getInstance().getEVideoInfoList();
        } else {
            List<TaskVideoFileInfo> localVideo = FileInfoManager.getInstance().getLocalEVideoInfo();      //获取app应用程序缓存文件
            // Appends without clearing, so this runs on the freshly created list. refreshData
            // clears first.
            mVideoList.addAll(localVideo);
            mAdapter.setData(mVideoList);
        }
    }

    /**
     * dp转px
     *
     * @param dp                             像素大小
     */
    private int dp2px(int dp) {
        // Scales by screen density and truncates. At density 2.0, dp2px(130) gives 260; at 1.5,
        // dp2px(10) gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    TaskRequestListener remoteVideoListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getVideoFileInfo taskFileInfo = (Task_getVideoFileInfo) task;
            // A null or empty duration counts as a missing video and shows a toast. Otherwise
            // VideoActivity opens with the file name under "VIDEO_NAME".
            if (taskFileInfo.duration == null || "".equals(taskFileInfo.duration)) {
                CustomToast.show(context, getString(R.string.videoNotFound), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("VIDEO_NAME", taskFileInfo.name);
                startActivity(intent);
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            CustomToast.show(context, getString(R.string.connection_timeout), Toast.LENGTH_SHORT);
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            CustomToast.show(context, getString(R.string.play_fail), Toast.LENGTH_SHORT);
        }
    };


    FileInfoManager.OnEmergencyListInitListener onEmergencyListInitListener = new FileInfoManager.OnEmergencyListInitListener() {
        @Override
        public void onEmergencyListInit(List<TaskVideoFileInfo> infos) {
            // Replaces the list contents instead of appending, so a delivery that arrives after
            // refreshData's clear does not duplicate rows.
            if (mVideoList != null) {
                mVideoList.clear();
            }
            if (mVideoList != null) {
                mVideoList.addAll(infos);
            }

            mAdapter.setData(mVideoList);
            isLoadingMore = false;
        }
    };

    TaskRequestListener delVideoFile_netListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            CustomToast.show(context, context.getString(R.string.alreadyDelete), Toast.LENGTH_SHORT);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };

    /**
     * Same branches as initData. Because the list is cleared first, reloads do not duplicate rows.
     */
    public void refreshData() {
        // The list is cleared first. On the device path it stays empty until the listener,
        // registered here as in initData, receives the new list.
        mVideoList.clear();
        if (isWifiConnected(context) && WifiConnect.getInstance(context).getWIfi_SSID().contains("P_ONE_")) {                                                                 //判断是否连上WiFi并且SSID为P_ONE
            isLoadingMore = true;
            FileInfoManager.getInstance().setOnEmergencyListInitListener(onEmergencyListInitListener);
            FileInfoManager.getInstance().getEVideoInfoList();
        } else {
            List<TaskVideoFileInfo> localVideo = FileInfoManager.getInstance().getLocalEVideoInfo();      //获取app应用程序缓存文件
            mVideoList.addAll(localVideo);
            mAdapter.setData(mVideoList);
        }
    }


    private void createDeleteDialog(String[] items, final int position) {
        final DeleteDialog deleteDialog = new DeleteDialog(getActivity(), R.style.FullHeightDialog);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHight = dm.heightPixels;

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Integer division runs first. For a 1080×1920 screen, y = 192×3 = 576, width = 108×9 =
        // 972 and height = 43×16 = 688, since 1080/25 truncates to 43.
        lp.y = screenHight / 10 * 3;
        dialogWindow.setAttributes(lp);
        deleteDialog.getWindow().setLayout(screenWidth / 10 * 9, screenWidth / 25 * 16);


        deleteDialog.setOnDeleteItemClickListener(new DeleteDialog.OnDeleteItemClickListener() {

            @Override
            public void onDeleteItemClick(int pos) {
                // 0 deletes only on the device, 1 deletes only the local file and its record, 2
                // does both, and 3 only closes the dialog.
                switch (pos) {
                    case 0:        //删除内存卡的
                        // The name is read before remove, because removing shifts the later items
                        // down one index.
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class, delVideoFile_netListener, mVideoList.get(position).name);
                        mVideoList.remove(position);
                        // refreshData clears and reloads the whole list. On the device path the
                        // list stays empty until the new list is delivered.
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 1:   //FileInfo删除本地的
                        // The local copy sits at Constant.DOCUMENT_VIDEO plus the item name, and
                        // it is deleted only if it exists.
                        File file = new File(Constant.DOCUMENT_VIDEO + mVideoList.get(position).name);
                        if (file.exists()) {
                            file.delete();
                        }
                        TaskVideoFileInfo videoFileInfo = mVideoList.get(position);
                        // Besides the file, the stored info record is removed here, as in case 2.
                        TaskVideoFileInfo.delete(videoFileInfo);
                        mVideoList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                        break;
                    case 2:   //视频文件删除
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class, delVideoFile_netListener, mVideoList.get(position).name);
                        File file2 = new File(Constant.DOCUMENT_VIDEO + mVideoList.get(position).name);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        TaskVideoFileInfo.delete(mVideoList.get(position));
                        mVideoList.remove(position);
                        refreshData();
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

    private void createDeleteOnlineVideoDialog(String[] items, final int position) {
        final DeleteOnlineVideoDialog deleteDialog = new DeleteOnlineVideoDialog(getActivity(), R.style.FullHeightDialog);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHight = dm.heightPixels;

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // On a 1080×1920 screen, y = 137×5 = 685 and height = 43×12 = 516, which is smaller than
        // the local dialog's 688.
        lp.y = screenHight / 14 * 5;
        dialogWindow.setAttributes(lp);
        deleteDialog.getWindow().setLayout(screenWidth / 10 * 9, screenWidth / 25 * 12);

        deleteDialog.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {

            @Override
            public void onDeleteItemClick(int pos) {
                // Only options 0 and 3 are handled, so any other position leaves the dialog open
                // and does nothing.
                switch (pos) {
                    case 0:        //删除内存卡的
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class, delVideoFile_netListener, mVideoList.get(position).name);
                        mVideoList.remove(position);
                        refreshData();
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

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Instead of reloading directly, what = 1 is posted, and refreshHandler runs the
            // reload.
            refreshHandler.sendEmptyMessage(1);
        }
    };
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshData();
                    // The spinner stops as soon as refreshData returns, even while the device list
                    // is still on its way.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };
}
