/*
 * Plays a video from either a local file or a device URL, then keeps the screen immersive and the
 * controls in step with the player. onCreate picks the path and, for the URL case, commits a lock
 * task that onDestroy commits again with false. Tapping the surface toggles between hide, which
 * drops the controls and later the system bars, and show, which restores them after 300 ms. Player
 * events set the play/pause icon and restart mHandler's once-a-second progress loop, which fills
 * the seek bar and time labels. The seek bar listener pauses when touched, then seeks and resumes
 * on release.
 */
package com.quarivik.pone.UI.Activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.base.BaseVideoPlayerActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.Task_setLockState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.videolan.libvlc.MediaPlayer;

/**
 * Full-screen player for one video named by the VIDEO_NAME extra. The video is either read from
 * local storage or streamed from the device over HTTP. The player is set up in onCreate, and UI
 * updates run on the main looper.
 */
public class VideoActivity extends BaseVideoPlayerActivity {
    private final String TAG = VideoActivity.class.getSimpleName();
    public static final String VIDEO_NAME="VIDEO_NAME";

    private String  videoName;
    private TextView mTime;
    private TextView mLength;
    private SeekBar mSeekbar;
    /**
     * Whether the controls count as shown; toggle reads it to choose hide or show, and after
     * infoView sets it true only hide and show change it.
     */
    private boolean mVisible;
    private SurfaceView mContentView;
    private View mControlsView;
    /**
     * Pixel size written to the surface; infoView and infoData use the screen width at 16:9, while
     * setScreenSize uses the full landscape display.
     */
    private int videoWidth;
    private  int videoHeight;
    private final int SHOW_PROGRESS = 1;
    private static final int VIDEO_WIDTH=16;
    private static final int VIDEO_HEIGTH=9;
    /**
     * Seek target in milliseconds, set only by user drags in onProgressChanged and read when the
     * drag is released.
     */
    private long mPprogressTime;
    private Object mPath;
    private ImageButton mPlayPause;
    private ImageView backView;
    /**
     * Result listener for the lock task committed in onCreate; it only logs the outcome.
     */
    TaskRequestListener setLockStateTaskRequestListener=new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Log.e(TAG,"设置文件锁成功");
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            Log.e(TAG,"设置文件锁超时");
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG,"设置文件锁错误");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full);
        infoView();
        Intent intent=getIntent();
        videoName=intent.getStringExtra(VIDEO_NAME);
        // The int extra under key "5" equal to 5 selects a file under Constant.DOCUMENT_VIDEO as a
        // String path; any other value, including the missing default -1, streams
        // Constant.DOWNLOAD_URL plus the name as a Uri.
        if(intent.getIntExtra("5",-1)==5){
            mPath = Constant.DOCUMENT_VIDEO + videoName;
        }else{
            // Committed with true before streaming; onDestroy commits the same task type with
            // false and no listener.
            NetTaskManager.getInstance().commitTask(Task_setLockState.class,setLockStateTaskRequestListener,true,videoName);
            String url=Constant.DOWNLOAD_URL+videoName;
            mPath = Uri.parse(url);
        }
        // initVideo runs here, before the first onResume, whose createPlayer needs the surface and
        // the path it sets.
        initVideo(mContentView,mPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume stops all running downloads before playback continues.
        VideoDownloadTaskManager.getInstance().stopAllDownload();
        // Each resume starts with the controls hidden, and the system bars hidden after the delay.
        hide();
        // The player is null only when createPlayer failed, which finishes the screen. This
        // listener drives the play/pause icon, the progress loop and finishing at the end.
        if (mMediaPlayer != null) {
            mMediaPlayer.setEventListener(mPlayerListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the player before finishing, in place of the default back handling.
        stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetTaskManager.getInstance().commitTask(Task_setLockState.class,null,false,videoName);
    }

    private void  infoView(){
        mVisible = true;
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        mContentView = (SurfaceView) findViewById(R.id.sv_video_full);
        mPlayPause = (ImageButton) findViewById(R.id.video_paly);
        mTime = (TextView) findViewById(R.id.tv_video_time);
        mLength = (TextView) findViewById(R.id.tv_video_timeLength);
        mSeekbar = (SeekBar) findViewById(R.id.sb_video_seekbar);
        backView=(ImageView) findViewById(R.id.btn_video_back);
        mPlayPause.setOnClickListener(palyListener);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);

        // Set up the user interaction to manually show or hide the system UI.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        // Example: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607 after integer division, so
        // the surface starts at full width and 607 pixels tall.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        videoWidth = dm.widthPixels;
        videoHeight = dm.widthPixels * VIDEO_HEIGTH /VIDEO_WIDTH;
        mContentView.getLayoutParams().height=videoHeight;
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "--------------------------返回1111111");
                stop();
                finish();
            }
        });
    }

    /**
     * Recomputes the portrait 16:9 size the same way as infoView, but leaves applying it to the
     * caller.
     */
    private void infoData(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        videoWidth = dm.widthPixels;
        videoHeight = dm.widthPixels * VIDEO_HEIGTH /VIDEO_WIDTH;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape takes the whole display through setScreenSize, and portrait returns to the
        // 16:9 strip; either result is then written to the surface layout params.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenSize(VideoActivity.this);
        } else {
            infoData() ;
        }
        mContentView.getLayoutParams().width=videoWidth;
        mContentView.getLayoutParams().height=videoHeight;
    }

    /**
     * Reads the display size with getRealSize from API 17, getSize from API 13 and the deprecated
     * getters below that, then swaps the orientation-adjusted values into videoWidth and
     * videoHeight. Example: with the configuration in landscape and a 1920 by 1080 size, getWidth
     * returns 1080 and getHeight returns 1920, so videoWidth becomes 1920 and videoHeight 1080.
     */
    public  void setScreenSize(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        int width=0;
        int height=0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            }
            else {
                display.getSize(size);
                width = size.x;
                height =size.y;
            }
        }
        else{
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }
        int screenWidth=getWidth(width,height,orientation);
        int screenHeight=getHeight(width,height,orientation);
        videoWidth=screenHeight;
        videoHeight=screenWidth;

    }

    /**
     * In portrait this returns the width unchanged, otherwise the height; getHeight below mirrors
     * it, so the pair returns the two inputs either in order or swapped.
     */
    private int getWidth(int width,int height,int orientation) {
        if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
            return  width;
        }
        else {
            return height;
        }
    }

    private int getHeight(int width,int height,int orientation) {
        if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
            return  height;
        }
        else {
            return width;
        }
    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Removes any pending show before posting the bar-hiding runnable, so a quick toggle cannot
     * leave the controls shown after a hide.
     */
    private void hide() {
        // Hide UI first
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mControlsView.setVisibility(View.GONE);
        mVisible = false;
        mHideHandler.removeCallbacks(mShowPartRunnable);
        mHideHandler.postDelayed(mHidePartRunnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {
        // The surface becomes visible at once, and a progress update is sent so the time labels
        // are current when the controls reappear after the delay.
        mContentView.setVisibility(View.VISIBLE);
        mVisible = true;
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePartRunnable);
        mHideHandler.postDelayed(mShowPartRunnable, UI_ANIMATION_DELAY);
    }

    private final Handler mHideHandler = new Handler();
    /**
     * Puts the surface into sticky immersive mode with status and navigation bars hidden; the
     * stable and hide-navigation layout flags keep the layout from shifting when the bars come
     * back.
     */
    private final Runnable mHidePartRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
                mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private final Runnable mShowPartRunnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mControlsView.setVisibility(View.VISIBLE);
        }
    };
    private View.OnClickListener palyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (libvlc != null) {
                doPlayPause();
            } else {
                mMediaPlayer.play();
            }
        }
    };
    private final static int UI_ANIMATION_DELAY = 300;

    /**
     * Chooses from the player's current state; the resulting Playing or Paused event then swaps
     * the button icon.
     */
    private final void doPlayPause() {
        if (mMediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    Handler enevHandler=new Handler();

    /**
     * Every resume through play, including the one after a seek, hides the controls again.
     */
    @Override
    protected void play() {
        super.play();

        hide();
    }

    private Runnable seekStartRunnable=new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onStartTrackingTouch");
            if (mMediaPlayer.isPlaying())
                pause();
        }
    };
    private Runnable seekStopRunnable=new Runnable() {
        @Override
        public void run() {
            seek(mPprogressTime);
            play();
        }
    };
    /**
     * Pausing when the touch starts makes the progress loop stop rescheduling once it sees the
     * player paused, so it stops moving the thumb during the drag.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pause();
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last dragged position in milliseconds, then resumes; if the thumb was
            // touched without moving, mPprogressTime keeps its previous value.
            if (mMediaPlayer != null) {
                seek(mPprogressTime);
                play();
            }

        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are recorded; the loop's own setProgress calls arrive with fromUser
            // false and are ignored.
            if (fromUser) {
                mPprogressTime=progress;
                mSeekbar.setProgress(progress);
                mTime.setText(millisToString(progress));
            }
        }
    };
    /**
     * Progress loop on the main looper: each SHOW_PROGRESS refreshes the overlay and, while
     * playing, reposts itself for the next whole second. Example: at position 2300 ms the delay is
     * 1000 - 300 = 700 ms, landing near 3000 ms.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the player is gone, the message is consumed and the loop ends.
            if (mMediaPlayer == null)
                return true;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = setOverlayProgress(false);
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        msg = VideoActivity.this.mHandler.obtainMessage(SHOW_PROGRESS);
                        VideoActivity.this.mHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Sets the seek bar maximum to the media length, so progress units are milliseconds, and
     * returns the current time for the loop's delay math. A negative time or length leaves that
     * label untouched, and with user true the thumb stays where it is.
     */
    private int setOverlayProgress(boolean user) {
        int time = 0;
        if (mMediaPlayer == null) {
            return 0;
        }
        time = (int) getTime();
        long length = getMediaPlayerLength();
        mSeekbar.setMax((int) length);
        if (!user) {
            mSeekbar.setProgress(time);
        }
        if (time >= 0)
            mTime.setText(millisToString(time));
        if (length >= 0)
            mLength.setText(millisToString(length));

        return time;
    }

    private long getTime() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getTime();
    }

    /**
     * Formats as h:mm:ss when there is at least one hour, otherwise as m:ss, with a leading minus
     * for negative input. Example: 3725000 ms is 3725 s, which gives 5 s, then 62 min, which gives
     * 2 min and 1 hour, so the result is "1:02:05"; 65000 ms gives "1:05".
     */
    private String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;

        // Locale.US keeps the digits ASCII whatever the device locale.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        // After the divisions millis holds the whole hours, so this tests for an hour or more.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":"
                    + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }
    /**
     * Reaching the end closes the screen. Playing shows the pause icon and restarts the progress
     * loop, which stops by itself once playback is no longer playing. Paused restores the play
     * icon.
     */
    private MediaPlayer.EventListener mPlayerListener =new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    finish();
                    break;
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "MediaPlayer Playing");
                    mPlayPause.setBackgroundResource(R.drawable.video_player_vertical_pause);
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "MediaPlayer Paused");
                    mPlayPause.setBackgroundResource(R.mipmap.video_player_vertical_play);
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "MediaPlayer Stopped");
                    break;
                default:
                    break;
            }

        }
    };

}
