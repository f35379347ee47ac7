/*
 * Shows a list of video file records, one row each, with a clock time taken from the file name,
 * the size in megabytes, the creation time and a control that depends on the record's state. The
 * list is reordered through UtilsDate.sort2 when the adapter is built and on every setData. Each
 * row's ViewHolder is also a progress listener held by VideoDownloadTaskManager, and getView moves
 * that listener to whichever record the row now shows. A tap is routed by videoItemType: Servert
 * and Pause start a download unless the heartbeat status is offline, Downloading stops it, and
 * Local plays. Downloads and device-side playback first send a Task_getVideoFileInfo request and
 * act only if the reply carries a non-empty name.
 */
package com.quarivik.pone.UI.Fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class VideoInfoAdapter extends BaseAdapter
{
    boolean isSetToday = false;
    private Context context;
    /**
     * Must be non-null, because getCount, getView and sort call size() on it without a check;
     * after sort() it refers to whatever sort2 returned.
     */
    private List<TaskVideoFileInfo> mVideoList;
    private UtilsDate utilsDate;

    @Override
    public int getCount()
    {
        return mVideoList.size();
    }

    @Override
    public TaskVideoFileInfo getItem(int position)
    {
        // An empty list yields null, but a position outside a non-empty list still throws from
        // List.get.
        if (mVideoList != null && mVideoList.size() > 0) {
            return mVideoList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so after a sort or setData the same id can refer to a
        // different record.
        return position;
    }

    public VideoInfoAdapter(final List<TaskVideoFileInfo> mVideoList, final Context context)
    {
        this.mVideoList = mVideoList;
        this.context = context;
        utilsDate = new UtilsDate();
        // Sorting here means rows appear in sort2 order from the first draw, before any setData
        // call.
        sort();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * An empty list is left as it is and sort2 is not called; otherwise the field is replaced by
     * the list that sort2 returns.
     */
    private void sort()
    {
        if (mVideoList.size() > 0) {
            mVideoList = utilsDate.sort2(mVideoList, context);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Stays null when the list is empty, so no row view is returned in that case.
        View view = null;

        if (mVideoList.size() != 0) {
            TaskVideoFileInfo model = mVideoList.get(position);

            // Only a freshly inflated row registers its holder, and it does so under the name of
            // the first record it shows; recycled rows depend on the swap call below to follow the
            // new record.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.video_item, null);
                ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
                VideoDownloadTaskManager.getInstance().addOnProgressRefreshListener(model.name, vh);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The thumbnail request is keyed by both the file name and the row position.
            VideoThumbLoader.getInstance().loadThumb(holder.imgView_videoImg, model.name, position);
            // The model is bound before the listener swap, so any progress callback that arrives
            // for the new name already sees the new record.
            holder.setModel(model);
            VideoDownloadTaskManager.getInstance().swapProgressListener(holder, model.name);

            // The date header shows only for records whose isShowTime is set; otherwise it is GONE
            // so it leaves no gap in the row.
            if (model.isShowTime) {
                holder.tView_headName.setText(model.timeTitle);
                holder.tView_headName.setVisibility(View.VISIBLE);
            }
            else {
                holder.tView_headName.setVisibility(View.GONE);
            }

            view = convertView;
        }

        return view;
    }

    /**
     * Replaces the data, reorders it with sort2 (skipped when empty) and asks the list to redraw.
     */
    public void setData(List<TaskVideoFileInfo> data)
    {
        this.mVideoList = data;
        sort();
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one row and the record it currently shows; as an
     * OnProgressRefreshListener it redraws the row when the download manager reports progress.
     */
    public class ViewHolder implements OnProgressRefreshListener
    {
        /**
         * Attached to the action button and to the tip texts, so any of them runs the same
         * state-based action on the holder's current record.
         */
        View.OnClickListener videoClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The heartbeat status read below lives on the shared task factory, so the cast
                // assumes NetTaskManager was set up with a TaskFactory.
                TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;

                switch (videoFileInfo.videoItemType) {
                    case Servert:
                        // With the heartbeat offline the tap only writes a log line; no download
                        // starts and the user sees nothing.
                        if (taskFactory.hearStatus == HearStatus.Value_OffLine) {
                            Log.e("videoinfo", "下载无心跳");
                            break;
                        }
                        else {
                            Log.e("videoinfo", "准备下载");
                            download(videoFileInfo);
                        }
                        break;
                    // Stopping only cancels and removes the task; this branch does not change the
                    // record's state or redraw the row.
                    case Downloading:
                        Log.e("videoinfo", "准备停止");
                        stopDownload();
                        break;
                    case Pause:
                        if (taskFactory.hearStatus == HearStatus.Value_OffLine) {
                            Log.e("videoinfo", "暂停中开始下载无心跳");
                            break;
                        }
                        else {
                            Log.e("videoinfo", "暂停中准备下载");
                            download(videoFileInfo);
                        }
                        break;
                    case Local:
                        Log.e("videoinfo", "准备播放");
                        play(v.getContext());
                        break;
                }
            }
        };

        public View mView;
        private View thumbArea;
        private TaskVideoFileInfo videoFileInfo;
        public ImageView imgView_videoImg;
        public ImageView imgView_videoImgState;
        public ImageView imgView_videoPlay;
        public TextView tView_videoName;
        public TextView tView_videoSize;
        public TextView tView_time;
        public TextView tView_headName;
        public TextView tView_downloadTip;
        private TextView tView_isDownloadedTip;
        public ProgressBar progressBar;
        public View rootView;
        public View downloadView;

        /**
         * Compiled once per holder in the constructor and reused by configureView for every record
         * this row shows.
         */
        private Pattern videoFileNameDateRegx;
        /**
         * One shared listener per holder for playback that needs the device; it opens the player
         * only when the reply names a file, and a timeout only logs.
         */
        private TaskRequestListener getVideoFileInfoPlayTaskRequestListener = new TaskRequestListener()
        {
            @Override
            public void onTaskRunFinished(TaskBase taskBase)
            {
                Task_getVideoFileInfo task_getVideoFileInfo = (Task_getVideoFileInfo) taskBase;

                if ((task_getVideoFileInfo.name != null) && (!task_getVideoFileInfo.name.equals(""))) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("VIDEO_NAME", task_getVideoFileInfo.name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starting an activity from the application context rather than an Activity
                    // requires FLAG_ACTIVITY_NEW_TASK, which is set just above.
                    context.getApplicationContext().startActivity(intent);
                }
                else {
                    CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                    Log.e("FileInfoTaskReques", "设备不存在视频");
                }
            }

            @Override
            public void onTaskRunTimeout(TaskBase taskBase)
            {
                Log.e("FileInfoTaskReques", "获取文件信息超时");
            }

            @Override
            public void onTaskRunError(TaskBase taskBase)
            {
                CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                Log.e("FileInfoTaskReques", "获取文件信息错误");
            }
        };
        /**
         * Set on the state image over the thumbnail, so tapping it tries to play in every state
         * rather than downloading or stopping.
         */
        View.OnClickListener onThumbClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                play(v.getContext());
            }
        };

        /**
         * download() makes one for the tapped item. Once the device confirms the file, it queues a
         * VideoDownloadTask for that item, marks it Downloading and redraws the row at once.
         */
        private TaskRequestListener getVideoFileInfoTaskRequestListener(final TaskVideoFileInfo videoFileInfo)
        {
            return new TaskRequestListener()
            {
                @Override
                public void onTaskRunFinished(TaskBase taskBase)
                {
                    Task_getVideoFileInfo task_getVideoFileInfo = (Task_getVideoFileInfo) taskBase;

                    if ((task_getVideoFileInfo.name != null) && (!task_getVideoFileInfo.name.equals(""))) {
                        VideoDownloadTask videoDownloadTask = new VideoDownloadTask(videoFileInfo);
                        videoDownloadTask.setIsCancel(false);
                        VideoDownloadTaskManager.getInstance().addDownloadTask(videoDownloadTask);
                        videoFileInfo.videoItemType = VideoItemType.Downloading;
                        configureView();
                    }
                    else {
                        CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                        Log.e("FileInfoTaskReques", "设备不存在视频");
                    }
                }

                @Override
                public void onTaskRunTimeout(TaskBase taskBase)
                {
                    Log.e("FileInfoTaskReques", "获取文件信息超时");
                }

                @Override
                public void onTaskRunError(TaskBase taskBase)
                {
                    CustomToast.show(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT);
                    Log.e("FileInfoTaskReques", "获取文件信息错误");
                }
            };
        }
        /**
         * Redraws the whole row from videoFileInfo; with no record bound it leaves the row
         * untouched.
         */
        private final void configureView()
        {
            if (videoFileInfo != null) {
                final String fileName = videoFileInfo.name;
                // the file name carries a 12-digit timestamp whose last six digits are HHmmss
                final Matcher matcher = videoFileNameDateRegx.matcher(fileName);
                // The result of find() is ignored, so a name without a run of twelve digits makes
                // group() throw IllegalStateException.
                matcher.find();
                // For a name holding "240315142530", the match is those twelve digits,
                // substring(6) gives "142530", and the row shows "14:25:30".
                final String timeDigits = matcher.group().substring(6);
                final String str_hour = timeDigits.substring(0, 2);
                final String str_min = timeDigits.substring(2, 4);
                final String str_second = timeDigits.substring(4, 6);

                tView_videoName.setText(str_hour + ":" + str_min + ":" + str_second);
                // For example 5,767,168 bytes gives 5.5, which the int cast below turns into
                // "5MB"; fractions are cut off, not rounded.
                final double megabytes = videoFileInfo.size / (1024 * 1024.0);
                tView_videoSize.setText((int) megabytes + "MB");
                final String simpleTime = UtilsDate.getSimpleTime(videoFileInfo.createtime);
                tView_time.setText(simpleTime);
                // Listeners are set on every redraw so a recycled row always acts on its current
                // holder state.
                imgView_videoImgState.setOnClickListener(onThumbClickListener);
                imgView_videoPlay.setOnClickListener(videoClickListener);
                Log.e("task", videoFileInfo.name + videoFileInfo.videoItemType);

                // Each state sets the same set of views so a recycled row leaves no trace of its
                // previous state; the Downloading tip is blank until refreshProgress writes a
                // percentage.
                switch (videoFileInfo.videoItemType) {
                    case Servert:
                        imgView_videoImgState.setVisibility(View.VISIBLE);
                        imgView_videoPlay.setImageResource(R.mipmap.file_btn_download);
                        tView_downloadTip.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        tView_isDownloadedTip.setVisibility(View.VISIBLE);
                        tView_isDownloadedTip.setText(R.string.undownloaded);
                        tView_isDownloadedTip.setOnClickListener(videoClickListener);
                        tView_isDownloadedTip.setTextColor(context.getResources().getColor(R.color.bottomGray));
                        break;
                    case Downloading:

                        imgView_videoImgState.setVisibility(View.VISIBLE);
                        imgView_videoPlay.setImageResource(R.mipmap.file_btn_pause);
                        tView_downloadTip.setVisibility(View.VISIBLE);
                        tView_downloadTip.setText(" ");
                        progressBar.setVisibility(View.VISIBLE);
                        tView_downloadTip.setOnClickListener(videoClickListener);
                        tView_isDownloadedTip.setVisibility(View.GONE);
                        break;
                    case Pause:
                        imgView_videoImgState.setVisibility(View.VISIBLE);
                        imgView_videoPlay.setImageResource(R.mipmap.file_btn_download);
                        tView_downloadTip.setVisibility(View.VISIBLE);
                        tView_downloadTip.setText(R.string.download_next);
                        tView_downloadTip.setOnClickListener(videoClickListener);
                        progressBar.setVisibility(View.INVISIBLE);
                        tView_isDownloadedTip.setVisibility(View.GONE);
                        break;
                    case Local:
                        imgView_videoImgState.setVisibility(View.INVISIBLE);
                        imgView_videoPlay.setImageResource(R.mipmap.file_btn_play);
                        tView_downloadTip.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        tView_isDownloadedTip.setVisibility(View.VISIBLE);
                        tView_isDownloadedTip.setText(R.string.downloaded);
                        tView_isDownloadedTip.setTextColor(context.getResources().getColor(R.color.bottomRed));
                        break;
                }
            }
        }

        /**
         * Binds a record to this row and redraws it at once; getView calls this for every row it
         * returns.
         */
        public final void setModel(TaskVideoFileInfo item)
        {
            videoFileInfo = item;
            configureView();
        }

        /**
         * Private, so holders are only created by the adapter's getView for a newly inflated row.
         */
        private ViewHolder(View mView)
        {
            this.mView = mView;
            rootView = mView.findViewById(R.id.videoItemView);
            downloadView = mView.findViewById(R.id.download_area);
            tView_headName = (TextView) mView.findViewById(R.id.t_Date);
            tView_videoName = (TextView) mView.findViewById(R.id.viewItem_name);
            tView_videoSize = (TextView) mView.findViewById(R.id.viewItem_size);
            tView_time = (TextView) mView.findViewById(R.id.viewItem_time);
            rootView = mView.findViewById(R.id.videoItemView);
            tView_downloadTip = (TextView) mView.findViewById(R.id.tView_downloadTip);
            imgView_videoImg = (ImageView) mView.findViewById(R.id.videoItem_img);
            imgView_videoImgState = (ImageView) mView.findViewById(R.id.videoItem_img_state);
            imgView_videoPlay = (ImageView) mView.findViewById(R.id.viewItem_btn);
            progressBar = (ProgressBar) this.mView.findViewById(R.id.viewItem_progress);
            thumbArea = mView.findViewById(R.id.thumb_area);
            videoFileNameDateRegx = Pattern.compile("\\d{12}");
            this.tView_isDownloadedTip = (TextView) mView.findViewById(R.id.isdownloadedTip);
        }

        /**
         * A record with saveType 5 or in the Local state opens VideoActivity straight away; any
         * other record is first checked with Task_getVideoFileInfo, and the shared play listener
         * opens the player when the reply arrives.
         */
        private void play(Context context)
        {
            if (videoFileInfo.saveType != 5) {
                if (videoFileInfo.videoItemType == VideoItemType.Local) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("VIDEO_NAME", videoFileInfo.name);
                    intent.putExtra("5", 5);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }
                else {
                    NetTaskManager.getInstance().commitTask(Task_getVideoFileInfo.class, getVideoFileInfoPlayTaskRequestListener, videoFileInfo.name);
                }
            }
            else {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("VIDEO_NAME", videoFileInfo.name);
                intent.putExtra("5", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        }

        /**
         * Looks up the running task by file name; if none is found nothing happens. The cancel
         * flag is set before close, and the task is then removed from the manager.
         */
        public void stopDownload()
        {
            VideoDownloadTask videoDownloadTask = VideoDownloadTaskManager.getInstance().getVideoDownloadTask(videoFileInfo.name);

            if (videoDownloadTask != null) {
                videoDownloadTask.setIsCancel(true);
                videoDownloadTask.close();
                VideoDownloadTaskManager.getInstance().removeTask(videoDownloadTask);
            }
        }

        /**
         * At most two downloads may run: with two tasks already held by the manager, a third tap
         * shows a toast and sends no request.
         */
        private void download(TaskVideoFileInfo videoFileItem)
        {
            if (VideoDownloadTaskManager.getInstance().getDownloadTaskSize() >= 2) {
                CustomToast.show(context, context.getString(R.string.only_two_download), Toast.LENGTH_SHORT);
            }
            else {
                // The request's listener keeps the tapped item, so the callback downloads this file
                // even if the row shows another one by then.
                this.videoFileInfo = videoFileItem;
                NetTaskManager.getInstance().commitTask(Task_getVideoFileInfo.class, getVideoFileInfoTaskRequestListener(videoFileItem), videoFileItem.name);
            }
        }

        /**
         * Called for the name this holder is registered under; states other than Downloading just
         * redraw the row.
         */
        @Override
        public void refreshProgress()
        {
            Log.e("videoinfo", "refreshProgress");

            switch (videoFileInfo.videoItemType) {
                case Servert:
                case Pause:
                case Local:
                    configureView();
                    break;
                case Downloading:
                    Log.e("videoinfo", "refreshProgress:Downloading");

                    // A hidden bar means the row has not yet been drawn in the Downloading
                    // layout, so it is rebuilt before the percentage is written.
                    if (progressBar.getVisibility() == View.INVISIBLE) {
                        Log.e("videoinfo", "refreshProgress:Downloading:configureView");
                        configureView();
                    }

                    long offset = videoFileInfo.downloadSize;
                    long videoFileSize = videoFileInfo.size;
                    // For example 3,145,728 of 12,582,912 bytes gives 0.25 × 100 = 25, shown as
                    // "25%" after the leading spaces and also used as the bar's progress.
                    tView_downloadTip.setText("            " + (int) (offset / (float) videoFileSize * 100.0F) + "%");
                    Log.e("videoinfo", "setProgress:bytesWrited" + offset);
                    progressBar.setProgress((int) (offset / (float) videoFileSize * 100.0F));
                    break;
            }
        }
    }
}
