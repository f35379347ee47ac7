/*
 * Builds the rows of a video list, where each row shows a thumbnail, a date and time caption, and
 * buttons whose visibility follows the item's download state. The list is sorted through
 * UtilsDate.sort2 both in the constructor and in setData. Clicks on the save, share and delete
 * buttons go through the adapter to CallBack, with the row position stored as the button's tag.
 * Each row Holder registers with VideoDownloadTaskManager as a progress listener keyed by file
 * name and redraws itself when notified. Playing or downloading a video not stored locally first
 * commits a Task_getVideoFileInfo, and acts only if the reply carries a non-empty name.
 */
package com.quarivik.pone.UI.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.Activity.VideoActivity;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.VideoThumbLoader.VideoThumbLoader;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.pone.utils.UtilsDate;
import com.quarivik.pone.videodownloader.OnProgressRefreshListener;
import com.quarivik.pone.videodownloader.VideoDownloadTask;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.TaskVideoFileInfo;
import com.quarivik.tasks.Task_getVideoFileInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewVideoInfoAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * May be replaced by the list returned from sort2, so after construction or setData this can
     * be a different list from the one the caller passed in.
     */
    private List<TaskVideoFileInfo> mVideoList;
    private int screenWidth;
    private Context context;
    private CallBack mCallBack;
    private UtilsDate utilsDate;
    /**
     * Only the exact value "emergency" shows the lock icon, and any other value hides it; the
     * value must be non-null because getView calls equals on it.
     */
    private String videoType;

    /**
     * videoList must be non-null because sort() calls size() on it; sorting here means every
     * position used by getView and by the click tags refers to the sorted order.
     */
    public NewVideoInfoAdapter(List<TaskVideoFileInfo> videoList, Context context, int screenWidth, CallBack callBack, String videoType) {
        mVideoList = videoList;
        this.context = context;
        this.screenWidth = screenWidth;
        mCallBack = callBack;
        this.videoType = videoType;
        utilsDate = new UtilsDate();
        sort();
    }

    /**
     * An empty list skips sort2 entirely and keeps the reference as it is.
     */
    private void sort() {
        if (mVideoList.size() > 0) {
            mVideoList = utilsDate.sort2(mVideoList, context);
            Log.d("NewVideoInfoAdapter", "----------" + mVideoList);
        }
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public TaskVideoFileInfo getItem(int position) {
        // Returns null only for an empty list; a position outside a non-empty list still throws
        // from List.get.
        return (mVideoList != null && mVideoList.size() > 0) ? mVideoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskVideoFileInfo taskVideoFileInfo = mVideoList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_video_new, null);
            holder = new Holder(convertView);
            // A newly inflated holder is registered for the name of the item it will show, so
            // download progress for that file reaches this row.
            VideoDownloadTaskManager.getInstance().addOnProgressRefreshListener(taskVideoFileInfo.name, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // A recycled holder now shows a different file, so it is registered again under the
            // new item's name before it is rebound below.
            VideoDownloadTaskManager.getInstance().addOnProgressRefreshListener(taskVideoFileInfo.name, holder);
        }

        if (videoType.equals("emergency")) {
            holder.iv_emerg_lock.setVisibility(View.VISIBLE);
        } else {
            holder.iv_emerg_lock.setVisibility(View.GONE);
        }

        VideoThumbLoader.getInstance().loadThumb(holder.videoItem_img, taskVideoFileInfo.name, position);
        holder.setModel(taskVideoFileInfo);

        // Every button gets the adapter as its listener and the current position as its tag, so
        // the CallBack can read which row was tapped; the tag is reset on each bind because
        // recycled views move between positions.
        holder.iv_save.setOnClickListener(this);
        holder.iv_save.setTag(position);

        holder.iv_share.setOnClickListener(this);
        holder.iv_share.setTag(position);

        holder.iv_delete.setOnClickListener(this);
        holder.iv_delete.setTag(position);

        return convertView;
    }

    /**
     * Replaces the list, sorts it in the same way as the constructor, and only then notifies, so
     * the views redraw in sorted order.
     */
    public void setData(List<TaskVideoFileInfo> videoList) {
        mVideoList = videoList;
        sort();
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped view unchanged; the receiver finds the row through the Integer
        // position tag set in getView.
        mCallBack.click(v);
    }

    public interface CallBack {
        void click(View v);
    }

    /**
     * Holds one row's views and its current model, and redraws the row when
     * VideoDownloadTaskManager reports progress for the file name it was registered under.
     */
    public class Holder implements OnProgressRefreshListener {
        ImageView videoItem_img = null;
        TextView tv_video_time = null;
        ImageView videoItem_img_state = null;
        ImageView iv_delete = null;
        LinearLayout ll_download = null;
        ImageView iv_download = null;
        TextView tView_downloadTip = null;
        ImageView iv_share = null;
        ImageView iv_save = null;
        ImageView iv_emerg_lock = null;
        ImageView iv_save_status = null;
        private TaskVideoFileInfo videoFileInfo;
        /**
         * Matches the first run of twelve consecutive digits in a file name; configureView reads
         * the time from the last six of those digits.
         */
        private Pattern videoFileNameDateRegx;

        View.OnClickListener onThumbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(v.getContext());
            }
        };

        private Holder(View v) {
            videoItem_img = (ImageView) v.findViewById(R.id.videoItem_img);
            tv_video_time = (TextView) v.findViewById(R.id.tv_video_time);
            videoItem_img_state = (ImageView) v.findViewById(R.id.videoItem_img_state);
            iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
            ll_download = (LinearLayout) v.findViewById(R.id.ll_download);
            iv_download = (ImageView) v.findViewById(R.id.iv_download);
            tView_downloadTip = (TextView) v.findViewById(R.id.tView_downloadTip);
            iv_share = (ImageView) v.findViewById(R.id.iv_share);
            iv_save = (ImageView) v.findViewById(R.id.iv_save);
            iv_save_status = (ImageView) v.findViewById(R.id.iv_save_status);
            iv_emerg_lock = (ImageView) v.findViewById(R.id.iv_emerg_lock);
            videoFileNameDateRegx = Pattern.compile("\\d{12}");
        }

        /**
         * The file name must contain twelve consecutive digits, otherwise m.group() throws because
         * find() failed. For example, a run of "230415143012" gives "143012" and the caption
         * "14:30:12" under a date that comes from createtime, not from the name.
         */
        private final void configureView() {
            if (videoFileInfo != null) {
                String videofileName = videoFileInfo.name;
                Matcher m = videoFileNameDateRegx.matcher(videofileName);
                m.find();
                String timeDigits = m.group().substring(6);
                String str_hour = timeDigits.substring(0, 2);
                String str_min = timeDigits.substring(2, 4);
                String str_second = timeDigits.substring(4, 6);
                String str_date = UtilsDate.getSimpleTime(videoFileInfo.createtime);
                tv_video_time.setText(str_date + "\n" + str_hour + ":" + str_min + ":" + str_second);

                // Both listeners are attached on every redraw, so a recycled row always acts on
                // its current model.
                videoItem_img_state.setOnClickListener(onThumbClickListener);
                iv_download.setOnClickListener(videoClickListener);
                Log.e("task", videoFileInfo.name + videoFileInfo.videoItemType + "");
                // Each state sets its own mix of visibilities, and a recycled row keeps whatever
                // this switch leaves untouched.
                switch (videoFileInfo.videoItemType) {
                    case Servert:
                        videoItem_img_state.setVisibility(View.VISIBLE);
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.mipmap.ic_download);
                        ll_download.setVisibility(View.VISIBLE);
                        iv_share.setVisibility(View.GONE);
                        iv_save.setVisibility(View.GONE);
                        iv_save_status.setVisibility(View.GONE);
                        tView_downloadTip.setVisibility(View.GONE);
                        iv_save_status.setVisibility(View.GONE);
                        break;
                    case Downloading:
                        videoItem_img_state.setVisibility(View.VISIBLE);
                        videoItem_img_state.setImageResource(R.mipmap.btn_play);
                        iv_download.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.mipmap.ic_downloading);
                        ll_download.setVisibility(View.VISIBLE);
                        iv_share.setVisibility(View.GONE);
                        iv_save.setVisibility(View.GONE);
                        iv_save_status.setVisibility(View.GONE);
                        tView_downloadTip.setVisibility(View.VISIBLE);
                        tView_downloadTip.setOnClickListener(videoClickListener);
                        break;
                    case Pause:
                        videoItem_img_state.setVisibility(View.VISIBLE);
                        iv_download.setImageResource(R.mipmap.ic_downloading);
                        ll_download.setVisibility(View.VISIBLE);
                        videoItem_img_state.setImageResource(R.mipmap.btn_play);
                        iv_share.setVisibility(View.GONE);
                        iv_save.setVisibility(View.GONE);
                        iv_save_status.setVisibility(View.GONE);
                        tView_downloadTip.setVisibility(View.VISIBLE);
                        // Only Pause sets fixed text here; in Downloading the text is left for
                        // refreshProgress to fill with a percentage.
                        tView_downloadTip.setText(R.string.download_next);
                        tView_downloadTip.setOnClickListener(videoClickListener);
                        break;
                    case Local:
                        videoItem_img_state.setVisibility(View.VISIBLE);
                        videoItem_img_state.setImageResource(R.mipmap.btn_play);
                        ll_download.setVisibility(View.GONE);
                        iv_share.setVisibility(View.VISIBLE);
                        iv_save.setVisibility(View.VISIBLE);
                        iv_save_status.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        /**
         * Called on every bind, so the row reflects the state of the item held at that moment.
         */
        public final void setModel(TaskVideoFileInfo taskVideoFileInfo) {
            videoFileInfo = taskVideoFileInfo;
            configureView();
        }

        // Opens the player once the device confirms the video still exists
        private TaskRequestListener getVideoFileInfoPlayTaskRequestListener = new TaskRequestListener() {
            @Override
            public void onTaskRunFinished(TaskBase task) {
                Task_getVideoFileInfo task_getVideoFileInfo = (Task_getVideoFileInfo) task;
                // A reply counts as "file exists" only when its name is non-null and non-empty;
                // otherwise the not-found toast is shown.
                if (null != task_getVideoFileInfo.name && !task_getVideoFileInfo.name.equals("")) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("VIDEO_NAME", task_getVideoFileInfo.name);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                    // the application context, not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                } else {
                    CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                    Log.e("FileInfoTaskReques", "设备不存在视频");
                }
            }

            @Override
            public void onTaskRunTimeout(TaskBase task) {
                // A timeout only logs, so the user gets no message and nothing opens.
                Log.e("FileInfoTaskReques", "获取文件信息超时");
            }

            @Override
            public void onTaskRunError(TaskBase task) {
                CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                Log.e("FileInfoTaskReques", "获取文件信息错误");
            }
        };

        private void play(Context context) {
            // Items with saveType 5 and Local items open the player directly with the name and the
            // "5" extra; every other item is checked on the device first through the shared play
            // listener.
            if (videoFileInfo.saveType == 5) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("VIDEO_NAME", videoFileInfo.name);
                intent.putExtra("5", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            } else if (videoFileInfo.videoItemType == VideoItemType.Local) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("VIDEO_NAME", videoFileInfo.name);
                intent.putExtra("5", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            } else {
                NetTaskManager.getInstance().commitTask(Task_getVideoFileInfo.class, getVideoFileInfoPlayTaskRequestListener, videoFileInfo.name);
            }
        }

        /**
         * Servert and Pause start a download only when the heartbeat status is not Value_OffLine,
         * Downloading stops the transfer, and Local does nothing.
         */
        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;
                switch (videoFileInfo.videoItemType) {
                    case Servert:
                        if (taskFactory.hearStatus == HearStatus.Value_OffLine) {
                            Log.e("videoinfo", "下载无心跳");
                        } else {
                            Log.e("videoinfo", "准备下载");
                            download(videoFileInfo);
                        }
                        break;
                    case Pause:
                        if (taskFactory.hearStatus == HearStatus.Value_OffLine) {
                            Log.e("videoinfo", "暂停中开始下载无心跳");
                        } else {
                            Log.e("videoinfo", "暂停中准备下载");
                            download(videoFileInfo);
                        }
                        break;
                    case Downloading:
                        Log.e("videoinfo", "准备停止");
                        stopDownload();
                        break;
                }
            }
        };

        private void download(TaskVideoFileInfo videoFileInfo) {
            // At most two downloads may run at once; with two tasks already in the manager, the
            // toast is shown and no query is sent.
            if (VideoDownloadTaskManager.getInstance().getDownloadTaskSize() >= 2) {
                CustomToast.show(context, context.getString(R.string.only_two_download), Toast.LENGTH_SHORT);
            } else {
                // Rebinds the holder to the item being downloaded before the device query is
                // committed.
                this.videoFileInfo = videoFileInfo;
                NetTaskManager.getInstance().commitTask(Task_getVideoFileInfo.class, getVideoFileInfoTaskRequestListener(videoFileInfo), videoFileInfo.name);
            }
        }

        /**
         * The item is captured as a final parameter, so the reply creates the task for that item
         * even if the holder's model changes in the meantime.
         */
        private TaskRequestListener getVideoFileInfoTaskRequestListener(final TaskVideoFileInfo videoFileInfo) {
            return new TaskRequestListener() {
                @Override
                public void onTaskRunFinished(TaskBase task) {
                    Task_getVideoFileInfo task_getVideoFileInfo = (Task_getVideoFileInfo) task;
                    if (null != task_getVideoFileInfo.name && !task_getVideoFileInfo.name.equals("")) {
                        // The task is added with its cancel flag cleared, the item is marked
                        // Downloading, and configureView redraws the row from the holder's current
                        // model.
                        VideoDownloadTask videoDownloadTask = new VideoDownloadTask(videoFileInfo);
                        videoDownloadTask.setIsCancel(false);
                        VideoDownloadTaskManager.getInstance().addDownloadTask(videoDownloadTask);
                        videoFileInfo.videoItemType = VideoItemType.Downloading;
                        configureView();
                    } else {
                        CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                        Log.e("FileInfoTaskReques", "设备不存在视频");
                    }
                }

                @Override
                public void onTaskRunTimeout(TaskBase task) {
                    Log.e("FileInfoTaskReques", "获取文件信息超时");
                }

                @Override
                public void onTaskRunError(TaskBase task) {
                    // An error reply is shown to the user as a missing video, the same message as
                    // an empty name.
                    CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                    Log.e("FileInfoTaskReques", "获取文件信息错误");
                }
            };
        }

        /**
         * Does nothing if the manager holds no task for this file name; otherwise sets the cancel
         * flag, closes the task, and removes it from the manager.
         */
        public void stopDownload() {
            VideoDownloadTask videoDownloadTask = VideoDownloadTaskManager.getInstance().getVideoDownloadTask(videoFileInfo.name);
            if (videoDownloadTask != null) {
                videoDownloadTask.setIsCancel(true);
                videoDownloadTask.close();
                VideoDownloadTaskManager.getInstance().removeTask(videoDownloadTask);
            }
        }

        @Override
        public void refreshProgress() {
            Log.e("refreshProgress", "refreshProgress");
            // Servert, Pause and Local redraw the whole row, so a state change made elsewhere
            // shows up here.
            switch (videoFileInfo.videoItemType) {
                case Servert:
                case Pause:
                case Local:
                    configureView();
                    return;
                case Downloading:
                    Log.e("refreshProgress", "refreshProgress:Downloading");
                    long bytesWrited = videoFileInfo.downloadSize;
                    long fileSize = videoFileInfo.size;
                    // For example, 2,500,000 of 10,000,000 bytes gives 0.25, which shows as "25%".
                    // A size of 0 gives NaN or Infinity, which the int cast turns into 0 or
                    // Integer.MAX_VALUE.
                    float rate = (float) bytesWrited / (float) fileSize;
                    int percent = (int) (rate * 100f);
                    tView_downloadTip.setText(percent + "%");
            }
        }
    }
}
