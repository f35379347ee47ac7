/*
 * Shows a swipeable list of video records and lets the user delete or media-scan them. On a Wi-Fi
 * network whose SSID contains Constant.WIFI_PREFIS, the list comes asynchronously from
 * FileInfoManager.getNormalVideoInfo through VideoListInitListener; otherwise it comes at once
 * from the local list. Swiping a row shows a spacer and a delete button, and tapping either opens
 * a delete dialog chosen by the row's item type. Each delete option submits a Task_delVideoFile
 * network task, removes the file under Constant.DOCUMENT_VIDEO, or both, and then reloads the list
 * through refreshData. Pull-to-refresh goes through refreshHandler to refreshData, and a long
 * press offers to hand the file to the media scanner.
 */
package com.quarivik.pone.UI.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoInfoListFragment extends BaseFragment {
    /**
     * The one list the adapter shows: it is handed to the adapter at construction and again
     * through setData, and every load, removal and refresh changes it in place.
     */
    private List<TaskVideoFileInfo> mVideoList;
    public VideoInfoAdapter mAdapter;
    private SwipeMenuListView mListView;
    /**
     * Application context taken in onCreateView, used for Wi-Fi checks and menu items, while
     * dialogs and toasts use getActivity().
     */
    private Context context;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;
    private Boolean isLoadingMore = false;  //是否正在加载更多
    private Boolean isRefresh = false;  //是否正在刷新

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always asks the download manager to
        // restart its downloads.
        VideoDownloadTaskManager.getInstance().restartAllDownload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videoinfolist, container, false);
        context = getActivity().getApplicationContext();
        swipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.m_swiperefreshlayout);
        // The list and adapter must exist before initData, which appends to the list and calls
        // mAdapter.setData on the local path.
        mVideoList = new ArrayList<>();
        mAdapter = new VideoInfoAdapter(mVideoList, context);
        initData();
        mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // Set menu
        mListView.setMenuCreator(creator);

        // Listener item onclick
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // If the list is empty when a menu item is tapped, the local list is loaded first
                // so the get(position) below has data; if that is empty too, the tap is ignored.
                if (mVideoList == null || mVideoList.size() <= 0) {
                    List<TaskVideoFileInfo> list = FileInfoManager.getInstance().getLocalNVideoInfo();
                    if (list == null || list.size() <= 0) {
                        return false;
                    }
                    mVideoList.addAll(list);
                }

                TaskVideoFileInfo info = mVideoList.get(position);
                // Index 0 is the 10dp transparent spacer and index 1 the delete button, in the
                // order the creator adds them, so both open the delete dialog.
                switch (index) {
                    case 0:
                    case 1:
                        // Deleting is refused with a toast while the download manager reports a
                        // download in progress.
                        if (!VideoDownloadTaskManager.getInstance().isDownloading()) {
                            // Local items get the four-option local dialog; any other type gets
                            // the online dialog, which acts only on options 0 and 3.
                            if (info.videoItemType == VideoItemType.Local) {
                                createDeleteDialog(getResources().getStringArray(R.array.array_delete_local_video), position);
                            } else {
                                createDeleteOnlineVideoDialog(getResources().getStringArray(R.array.array_delete_online_video), position);
                            }
                        } else {
                            CustomToast.show(getActivity(), getString(R.string.undelete_tip), Toast.LENGTH_SHORT);
                        }
                        break;
                }
                return false;
            }
        });
        mListView.setOnItemLongClickListener(onItemLongClickListener);
        return view;
    }


    public void initData() {
        // Both checks must pass for the remote request; its result arrives later in
        // VideoListInitListener. On any other network, or with no Wi-Fi, the local list is used
        // synchronously.
        if (isWifiConnected(context) && WifiConnect.getInstance(context).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            isLoadingMore = true;
            FileInfoManager.getInstance().setOnVideoListInitListener(VideoListInitListener);
            FileInfoManager.getInstance().getNormalVideoInfo();
        } else {
            List<TaskVideoFileInfo> list = FileInfoManager.getInstance().getLocalNVideoInfo();
            // Appends without clearing, which is correct only because this runs once, on the fresh
            // list from onCreateView.
            mVideoList.addAll(list);
            mAdapter.setData(mVideoList);
        }
    }

    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem stateItem = new SwipeMenuItem(context);
            stateItem.setBackground(R.color.transparent);
            // dp2px scales by screen density; at density 2.0 this 10dp spacer becomes 20px and the
            // 130dp delete button 260px.
            stateItem.setWidth(dp2px(10));
            menu.addMenuItem(stateItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(context);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(dp2px(130));
            deleteItem.setIcon(R.mipmap.ic_delete);
            menu.addMenuItem(deleteItem);

        }
    };

    private int dp2px(int dp) {
        // The cast truncates, so a fractional pixel result such as 32.5 becomes 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            createSaveVideoDialog(getResources().getStringArray(R.array.dialog_savevideo), position);
            return false;
        }
    };

    FileInfoManager.OnVideoListInitListener VideoListInitListener = new FileInfoManager.OnVideoListInitListener() {
        @Override
        public void onVideoListInit(List<TaskVideoFileInfo> mList) {
            // Appends the remote results. refreshData clears the list before each request, so on a
            // refresh the results replace the old rows.
            mVideoList.addAll(mList);
            mAdapter.setData(mVideoList);
            isLoadingMore = false;
        }

        @Override
        public void onVideoListInitError() {
            // Error and timeout only show a toast and leave the list as it is, which is empty when
            // the request came from refreshData.
            Log.e("NormalVideoFragment", "请求失败");
            CustomToast.show(getActivity(), getString(R.string.load_error_try_again), Toast.LENGTH_SHORT);
        }

        @Override
        public void onVideoListInitTimeout() {
            Log.e("NormalVideoFragment", "请求超时");
            CustomToast.show(getActivity(), getString(R.string.connection_timeout), Toast.LENGTH_SHORT);
        }
    };

    TaskRequestListener delVideoFile_netListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase taskBase) {
            // Only a finished delete task redraws the list; timeout and error are ignored.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskRunTimeout(TaskBase taskBase) {
        }

        @Override
        public void onTaskRunError(TaskBase taskBase) {
        }

    };

    /**
     * Clears mVideoList and hands it to the adapter, filled with the local list when off the
     * device. Remote results come back through VideoListInitListener, registered here as in
     * initData, and are appended to mVideoList.
     */
    public void refreshData() {
        mVideoList.clear();
        if (isWifiConnected(context) && WifiConnect.getInstance(context).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            isLoadingMore = true;
            FileInfoManager.getInstance().setOnVideoListInitListener(VideoListInitListener);
            FileInfoManager.getInstance().getNormalVideoInfo();
        } else {
            List<TaskVideoFileInfo> list = FileInfoManager.getInstance().getLocalNVideoInfo();
            mVideoList.addAll(list);
        }
        // Called at once on both paths, so on the remote path the adapter shows an empty list
        // until the callback fills it.
        mAdapter.setData(mVideoList);
    }


    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The refresh is sent as message 1 to refreshHandler instead of calling refreshData
            // directly.
            refreshHandler.sendEmptyMessage(1);
        }
    };


    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * fragment, which is where list and view updates belong.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshData();
                    // The spinner stops as soon as refreshData returns, before any remote result
                    // has arrived.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    private void createDeleteDialog(String[] array, final int position) {
        final List<String> data = Arrays.asList(array);
        final DeleteDialog dialog = new DeleteDialog(getActivity(), R.style.FullHeightDialog);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHight = getResources().getDisplayMetrics().heightPixels;
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Integer division comes first; with a 1920px-tall screen, 1920/10*3 gives a y offset of
        // 576.
        lp.y = screenHight / 10 * 3;   //新位置Y坐标
        dialogWindow.setAttributes(lp);
        // On a 1080px-wide screen the dialog is 1080/10*9 = 972 wide and 1080/25*16 = 43*16 = 688
        // tall.
        dialog.getWindow().setLayout(screenWidth / 10 * 9, (screenWidth / 25 * 16));
        dialog.setData(data);

        dialog.setOnDeleteItemClickListener(new DeleteDialog.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(int option) {
                switch (option) {
                    case 0:
                        // Option 0 deletes only through the network task and drops the name from
                        // the download task id set; the local file and record are kept.
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class, delVideoFile_netListener, mVideoList.get(position).name);
                        VideoDownloadTaskManager.getInstance().removeDownloadtaskIdSet(mVideoList.get(position).name);
                        // The name is read before remove(position) shifts the indices. refreshData
                        // then clears and rebuilds the list, so the entry stays gone only if the
                        // reload source no longer has it.
                        mVideoList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;

                    case 1:

                        // Option 1 works only on the phone: it deletes the file at DOCUMENT_VIDEO
                        // plus the name and the stored record, then calls setIsDownloadingfalse on
                        // the download manager.
                        File file1 = new File(Constant.DOCUMENT_VIDEO + mVideoList.get(position).name);
                        if (file1.exists()) {
                            file1.delete();
                        }
                        TaskVideoFileInfo info = mVideoList.get(position);
                        TaskVideoFileInfo.delete(info);
                        mVideoList.remove(position);
                        VideoDownloadTaskManager.getInstance().setIsDownloadingfalse();
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;

                    case 2:
                        // Option 2 does both: it submits the network delete, removes the local
                        // file and record, and drops the name from the download task id set.
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class, delVideoFile_netListener, mVideoList.get(position).name);
                        File file2 = new File(Constant.DOCUMENT_VIDEO + mVideoList.get(position).name);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        TaskVideoFileInfo.delete(mVideoList.get(position));
                        VideoDownloadTaskManager.getInstance().removeDownloadtaskIdSet(mVideoList.get(position).name);
                        mVideoList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 3:
                        // Option 3 only closes the dialog.
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();

    }

    private void createDeleteOnlineVideoDialog(String[] array, final int position) {
        final DeleteOnlineVideoDialog dialog = new DeleteOnlineVideoDialog(getActivity(), R.style.FullHeightDialog);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHight = getResources().getDisplayMetrics().heightPixels;
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The online dialog sits a little lower than the local one: on a 1920px-tall screen,
        // 1920/14*5 = 137*5 = 685.
        lp.y = screenHight / 14 * 5;   //新位置Y坐标
        dialogWindow.setAttributes(lp);
        // Height is 12/25 of the screen width, for example 1080/25*12 = 43*12 = 516 on a
        // 1080px-wide screen.
        dialog.getWindow().setLayout(screenWidth / 10 * 9, (screenWidth / 25 * 12));

        dialog.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(int option) {
                switch (option) {
                    case 0:
                        // Only the network delete is submitted here; no local file or record is
                        // touched.
                        NetTaskManager.getInstance().commitTask(Task_delVideoFile.class, delVideoFile_netListener, mVideoList.get(position).name);
                        mVideoList.remove(position);
                        refreshData();
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 3:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();

    }


    private void createSaveVideoDialog(String[] array, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first entry of R.array.dialog_savevideo acts. It asks the media scanner
                // to index DOCUMENT_VIDEO plus the name, with no MIME types and no completion
                // callback.
                switch (which) {
                    case 0:
                        MediaScannerConnection.scanFile(context,
                                new String[]{Constant.DOCUMENT_VIDEO + mVideoList.get(position).name},
                                null, null);
                }
            }
        });
        builder.show();
    }
}
