/*
 * Shows the pictures held on a connected device in a pull-to-refresh grid, and lets the user open,
 * save or delete them. onViewCreated, onResume and the refresh handler each commit
 * Task_getAllImageList through NetTaskManager; getImageInfoListener rebuilds pictureInfo from the
 * result and hands it to PicGridView. A long press opens an item dialog, and a delete either goes
 * through Task_delImageFile when the phone is on the device's Wi-Fi or only removes local copies.
 * pictureInfo is the state shared by the task callbacks, the dialogs and the grid, and stays null
 * until a list has arrived.
 */
package com.quarivik.pone.UI.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.CustomView.PicGridView;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.FileInfoManager;
import com.quarivik.pone.imageloader.ImageLoader;
import com.quarivik.pone.utils.UtilFile;
import com.quarivik.pone.utils.UtilSystem;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.TaskFileInfo;
import com.quarivik.tasks.Task_delImageFile;
import com.quarivik.tasks.Task_getAllImageList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureFragment extends BaseFragment {

    private PicGridView picGridView;
    private SwipeRefreshLayout pictureRefreshLayout;

    /**
     * Null until the first image-list task finishes. The dialogs and the delete callback read and
     * remove entries here, then call refreshData so the grid redraws.
     */
    private List<TaskFileInfo> pictureInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);

        picGridView = (PicGridView) view.findViewById(R.id.gridView_picture);
        picGridView.setOnItemClickListener(clickListener);
        picGridView.setOnItemLongClickListener(longClickListener);

        pictureRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.picture_refreshLayout);
        pictureRefreshLayout.setOnRefreshListener(pictureOnRefreshListener);
        // The selector colour marks the pressed cell.
        picGridView.setSelector(R.color.bottomGray);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;
        // When the device is offline no request is made, so the grid gets whatever list is held,
        // which is null on a freshly created fragment.
        if (taskFactory.hearStatus == HearStatus.Value_OffLine) {
            picGridView.setData(pictureInfo);
        } else if (isWifiConnected(view.getContext()) &&
                WifiConnect.getInstance(view.getContext()).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
            // The list is loaded only when Wi-Fi is up and the SSID contains Constant.WIFI_PREFIS.
            // The result arrives later in getImageInfoListener, not here.
            NetTaskManager.getInstance().commitTask(Task_getAllImageList.class,
                    getImageInfoListener);
        } else {
            picGridView.setData(pictureInfo);
        }
    }

    //判断文件是否存在,如果不存在下载该文件
    private boolean photofileIsExists(String strFile) {
        // The return is false both when the file is missing and a download has only been started,
        // and when any exception is swallowed.
        boolean status = false;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                ImageLoader.getInstance().loadAndSaveImg(strFile);  //无文件，去下载文件
            } else {
                status = true;
            }
        } catch (Exception e) {
        }
        return status;
    }


    //判断文件是否存在
    private boolean fileIsExists(String strFile) {
        boolean status = false;
        try {
            File f = new File(strFile);
            if (f.exists()) {
                status = true;
            }
        } catch (Exception e) {
        }
        return status;
    }

    //实现图片单击事件，跳转到本地查看照片的应用
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the grid's adapter at the tapped position, not from indexing
            // pictureInfo.
            TaskFileInfo taskImageInfo = (TaskFileInfo) parent.getAdapter().getItem(position);
            // Only a copy already saved under DOCUMENT_SAVE_PICTURE is opened. An unsaved picture
            // ignores the tap, as does a null intent from playImage.
            if(fileIsExists(Constant.DOCUMENT_SAVE_PICTURE + taskImageInfo.name)) {
                String filename = Constant.DOCUMENT_SAVE_PICTURE + taskImageInfo.name;
                Intent intent = UtilSystem.playImage(filename);
                if(intent != null) {
                    startActivity(intent);
                }
            }
        }
    };


    // 实现长按删除图片的提示信息
    private void createPictureLongClickDialog(String[] listArray, final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setItems(listArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into array_long_click_picture_item: 0 runs the save path, 1
                // opens the delete confirmation, and any other index does nothing.
                switch (which) {
                    case 0:
                        if (pictureInfo != null) {
                            String strPath = Constant.DOCUMENT_SAVE_PICTURE + pictureInfo.get(position).name;
                            // A picture not saved yet is first fetched from the device to strPath.
                            photofileIsExists(strPath);
                            // Registering the path with the media scanner lets other apps see the
                            // saved picture.
                            MediaScannerConnection.scanFile(getActivity().getApplication(), new String[]{strPath}, null, null); //实现全局更新
                        }
                            Log.e("PictureFragment", "saveImage");
                        break;
                    case 1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.warning);
                        builder.setMessage(R.string.delete_picture_tip);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is checked again when Confirm is pressed, not when
                                // the dialog opened. The position was captured at the long press,
                                // so if a refresh replaced pictureInfo in between, it indexes the
                                // new list.
                                if (isWifiConnected(getActivity()) && WifiConnect.getInstance(getActivity()).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
                                    // Local copies and the list entry are removed only in the
                                    // finish callback of delImageInfoListener, made for this
                                    // picture; on timeout or error it stays in the list and on disk.
                                    NetTaskManager.getInstance().commitTask(Task_delImageFile.class, delImageInfoListener(pictureInfo.get(position)), pictureInfo.get(position).name);
                                } else {
                                    // Without the device connection nothing is deleted remotely.
                                    // Both local folders lose the file, and the entry is removed
                                    // by index at once, so the grid shows it gone even though the
                                    // device may still hold it.
                                    UtilFile.deleteFile(Constant.DOCUMENT_PICTURE + pictureInfo.get(position).name);
                                    UtilFile.deleteFile(Constant.DOCUMENT_SAVE_PICTURE + pictureInfo.get(position).name);
                                    pictureInfo.remove(position);
                                    picGridView.refreshData();
                                    CustomToast.show(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT);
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
        alertDialog.show();
    }

    // 实现长按删除事件
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            String[] listArray = getResources().getStringArray(R.array.array_long_click_picture_item);
            createPictureLongClickDialog(listArray, position);
            // Returning true consumes the long press, so onItemClick does not also fire for the
            // same touch.
            return true;
        }
    };

    SwipeRefreshLayout.OnRefreshListener pictureOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The refresh is posted as message 1 to pictureRefreshHandler instead of being done
            // inline, and that handler does the work.
            pictureRefreshHandler.sendEmptyMessage(1);
        }
    };

    Handler pictureRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;
                    // 仅在设备在线且连接到设备热点时刷新
                    if (taskFactory.hearStatus != HearStatus.Value_OffLine && isWifiConnected(getActivity()) &&
                            WifiConnect.getInstance(getActivity()).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {
                        NetTaskManager.getInstance().commitTask(Task_getAllImageList.class, getImageInfoListener);
                    }
                    // The spinner stops right away, whether or not a request was sent; it does not
                    // wait for the list to come back.
                    pictureRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }

        }
    };


    TaskRequestListener getImageInfoListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase taskBase) {
            // The cast holds because this listener is only ever committed together with
            // Task_getAllImageList here.
            Task_getAllImageList task = (Task_getAllImageList) taskBase;
            // The device's list replaces the entries and is reversed in place, then local saved
            // image names are appended after it.
            pictureInfo = new ArrayList<TaskFileInfo>(task.imageInfos);
            Collections.reverse(pictureInfo);
            pictureInfo.addAll(FileInfoManager.getInstance().getLocalImageName(Constant.DOCUMENT_SAVE_PICTURE));
            picGridView.setData(pictureInfo);
        }

        // On timeout the previous list and grid stay as they were.
        @Override
        public void onTaskRunTimeout(TaskBase taskBase) {

        }

        // On error, too, pictureInfo and the grid are left unchanged.
        @Override
        public void onTaskRunError(TaskBase taskBase) {

        }
    };

    /**
     * Each delete gets its own listener holding the TaskFileInfo object, so the finish callback
     * removes that object rather than an index that may have shifted.
     */
    TaskRequestListener delImageInfoListener(final TaskFileInfo info) {
        return new TaskRequestListener() {
            @Override
            public void onTaskRunFinished(TaskBase taskBase) {
                CustomToast.show(picGridView.getContext(), picGridView.getContext().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                UtilFile.deleteFile(Constant.DOCUMENT_PICTURE + info.name);
                UtilFile.deleteFile(Constant.DOCUMENT_SAVE_PICTURE + info.name);
                // remove(Object) drops the captured entry, so entries added or removed elsewhere
                // since the request do not make it delete the wrong picture.
                pictureInfo.remove(info);
                picGridView.refreshData();
            }

            @Override
            public void onTaskRunTimeout(TaskBase taskBase) {
            }

            @Override
            public void onTaskRunError(TaskBase taskBase) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume commits the list task with no hearStatus or Wi-Fi check, so on first
        // display it runs in addition to the request made in onViewCreated.
        NetTaskManager.getInstance().commitTask(Task_getAllImageList.class, getImageInfoListener);
    }
}
