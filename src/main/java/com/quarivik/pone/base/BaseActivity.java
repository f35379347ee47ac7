/*
 * Base screen that reads the status bar height at creation and tells a lifecycle manager about
 * pause, resume and stop, skipping pause and stop while a video download is running. Leaving takes
 * two back presses within two seconds, and the isExit flag is shared between onBackPressed and a
 * delayed handler that clears it. If a download is running at the second press, a dialog asks
 * first. Confirming clears the downloading flag, deletes every local .mp4 in the video directory
 * whose name has no stored task record, and kills the process.
 */
package com.quarivik.pone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.utils.UtilsLifeCycleManager;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.TaskVideoFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    private boolean isExit = false;

    final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; //需要自己定义标志
    public int statusBarHeight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same value is passed as flags and mask, so only that bit is turned on and other
        // window flags keep their state.
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
        getStatusBarHeight();
    }

    private void getStatusBarHeight() {
        Resources res = this.getResources();
        // The platform dimension is looked up by name at runtime; a result of 0 means it was not
        // found, and statusBarHeight then stays -1.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
    }

    @Override
    protected void onPause() {

        // onResume still reaches the manager every time, so during a download it gets resumes
        // without the matching pauses.
        if ( !VideoDownloadTaskManager.getInstance().isDownloading() ) { //是否正在下载
            UtilsLifeCycleManager.getInstance().onPause();
        }

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilsLifeCycleManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {

        if ( !VideoDownloadTaskManager.getInstance().isDownloading() ) {
            UtilsLifeCycleManager.getInstance().onStop();
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The first press sets the flag and schedules a reset. A second press within 2000 ms finds
        // the flag true and takes the exit branch.
        if (!isExit) {
            isExit = true; //准备退出
            CustomToast.show(getApplicationContext(), getResources().getString(
                    R.string.isexit), Toast.LENGTH_SHORT);
            // The message content is ignored; only its arrival after 2000 ms matters, and it makes
            // the next press count as a first press again.
            isExitHandler.sendEmptyMessageDelayed(0, 2000); //超时还未退出，恢复按钮状态
        } else {
            if ( VideoDownloadTaskManager.getInstance().isDownloading() ) { //是否正在下载
                showWarningDialog();
            } else {
                super.onBackPressed(); //退出activity
            }

        }
    }

    /**
     * Only the confirm button acts. Cancel arrives as a negative button, hits default and just
     * dismisses the dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    VideoDownloadTaskManager.getInstance().setIsDownloadingfalse();
                    //list去重，删除已传完的视频
                    List<String> filenameList = getLocalVideoName(Constant.DOCUMENT_VIDEO);
                    List<TaskVideoFileInfo> taskVideoFileInfos = TaskVideoFileInfo.listAll(TaskVideoFileInfo.class);
                    // After a remove, i-- keeps the index on the element that shifted down, and
                    // break stops scanning records for the removed name. Example: with names [a,b]
                    // and a record for a, a is removed at i=0, i becomes -1 and then 0, and b is
                    // checked next.
                    for (int i=0; i<filenameList.size(); i++) {
                        for (int j=0; j<taskVideoFileInfos.size(); j++) {
                            if (filenameList.get(i).equals(taskVideoFileInfos.get(j).name)) {
                                filenameList.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    //删除本地未传完的视频
                    for (int i=0; i<filenameList.size(); i++) {
                        // The name is appended straight to the directory string, so it only points
                        // at the listed file when that string ends with a separator.
                        File file = new File(Constant.DOCUMENT_VIDEO + filenameList.get(i));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void showWarningDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.warning);
        dialog.setMessage(getString(R.string.dialog_tip));
        dialog.setButton(getString(R.string.confirm), listener);
        dialog.setButton2(getString(R.string.cancel), listener);
        dialog.show();
    }

    /**
     * Built with no looper argument, so it uses the looper of the thread that constructs the
     * activity, and the reset runs on that thread.
     */
    private Handler isExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };


    /**
     * Returns bare file names, not paths, of files directly in the directory whose trimmed,
     * lower-cased name ends in .mp4. Subdirectories are skipped, not searched.
     */
    private List<String> getLocalVideoName(String fileAbsolutePath) {
        List<String> list_file = new ArrayList<String>();
        File file = new File(fileAbsolutePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] sublist_file = file.listFiles();
        for (int iFileLength = 0; iFileLength < sublist_file.length; iFileLength++) {
            if (sublist_file[iFileLength].isDirectory()) {
                continue;
            }
            String filename = sublist_file[iFileLength].getName();
            if (filename.trim().toLowerCase().endsWith(".mp4")) {
                list_file.add(filename);
            }
        }
        return list_file;
    }
}
