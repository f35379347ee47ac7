/*
 * Shows a live stream from a camera reached over Wi-Fi and lets the user snap photos, start or
 * stop recording and mute the camera, in a portrait or landscape layout. onCreate locks portrait
 * and starts two once-a-second loops, one ticking the on-screen clock and one updating the Wi-Fi
 * hint. onResume either opens the stream on a single-thread executor or, while the heartbeat
 * reports offline, starts a poll that waits for it. The stream code then reads the device's time,
 * volume and recording state through NetTaskManager. Their listeners set string tags "0" or "1" on
 * the buttons, and the click handlers read those tags to pick the next request.
 */
package com.quarivik.pone.UI.Activity;

import com.quarivik.pone.constant.Constant;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.Dialog.BaseDialog;
import com.quarivik.pone.base.BaseVideoPreviewActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.Task_Snapshot;
import com.quarivik.tasks.Task_getEmergency;
import com.quarivik.tasks.Task_getTime;
import com.quarivik.tasks.Task_getVideography;
import com.quarivik.tasks.Task_getVolume;
import com.quarivik.tasks.Task_setTime;
import com.quarivik.tasks.Task_setVideography;
import com.quarivik.tasks.Task_setVolume;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.videolan.libvlc.MediaPlayer;

/**
 * Relies on BaseVideoPreviewActivity for initVideo, createPlayer, releasePlayer, setSurfaceSize
 * and mMediaPlayer; the fields it reads for sizing and the loading and retry views are declared
 * near the end of the class.
 */
public class MonitoringActivity extends BaseVideoPreviewActivity {
    /**
     * Last orientation seen by onConfigurationChanged; wifiRunnable reads it to choose whether the
     * portrait or the landscape no-Wi-Fi hint is shown.
     */
    private int ORIENTATION = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Delay in milliseconds shared by the clock tick, the Wi-Fi hint loop and the heartbeat poll,
     * so each of them runs about once a second.
     */
    private final int TIMERS = 1000;
    private final String TAG = "MonitoringActivity";

    private Context mContext;
    private TextView tv_date;
    private ImageButton btn_photography; // 拍照按钮(竖屏)
    private ImageButton btn_photography_L;// 拍照按钮(横屏)
    private View view_photography;
    private ImageButton voice; // 语音 静音按钮
    private ImageButton voice_L; // 语音 静音按钮
    private ImageButton imgBtn_videography; // 摄像/停止摄像 控制摄像键(竖屏)
    private ImageButton mom_imgBtn_videography_L; // 摄像/停止摄像 控制摄像键(横屏)
    /**
     * Starts as the phone's time in seconds; timeRunnable adds one each second, and
     * timeRequesListener replaces it with the device's own time once that arrives.
     */
    private long mDate; // 存放时间,单位：秒
    private SharedPreferences sp_ads_pic_tcolor;
    private LinearLayout ll_title;
    private SurfaceView mSurfaceView; // 视频view
    private ImageView iv_record_rec;
    private AnimationDrawable animationDrawable;
    private LinearLayout ll_action_area,ll_all_area;
    private Button btn_go_wifi_p;
    private Button btn_go_wifi_l;
    private RelativeLayout rl_emergencying;
    private ImageView iv_loading;
    private AnimationDrawable iv_loading_drawable;
    /**
     * Set only by emergencyRequesListener from the device's answer and read right after, in that
     * same callback.
     */
    private boolean isEmergency = false;

    private TaskFactory taskFactory;
    private Handler hearHandler = new Handler();
    private Handler wifiHandler = new Handler();
    /**
     * Heartbeat poll: once the status is anything but offline and the executor still runs, it
     * queues the stream and the three state reads and stops reposting itself; until then it checks
     * again each second.
     */
    private Runnable hearRunnable = new Runnable() {

        @Override
        public void run() {
            // isShutdown is true only after onDestroy has called shutdownNow, and execute would
            // reject work at that point.
            if (taskFactory.hearStatus != HearStatus.Value_OffLine && !videoExecutor.isShutdown()) {// 在线
                videoExecutor.execute(videoRunnable);// 开启视频
                getTime();
                getVolume();
                getVideography();
            } else {// 离线
                hearHandler.postDelayed(this, TIMERS);
            }
        }
    };

    /**
     * Runs each second for the life of the screen, from onCreate until onDestroy removes it.
     */
    private Runnable wifiRunnable = new Runnable() {
        @Override
        public void run() {
            // 判断是否连接上设备wifi,并更新提示

            if (isWifiConnected(MonitoringActivity.this)
                    && WifiConnect.getInstance(MonitoringActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS)) {// wifi连接
                // 根据设备状态显示或隐藏 rl_emergencying 提示
                if (taskFactory.hearStatus == HearStatus.Value_On) {
                    // Shown, with its loading animation started, only while the heartbeat reads
                    // HearStatus.Value_On; any other status hides it.
                    rl_emergencying.setVisibility(View.VISIBLE);
                    iv_loading_drawable.start();
                } else {
                    rl_emergencying.setVisibility(View.GONE);
                }

                findViewById(R.id.iv_no_wlan_p).setVisibility(View.GONE);
                btn_go_wifi_p.setVisibility(View.GONE);

                findViewById(R.id.iv_no_wlan_l).setVisibility(View.GONE);
                btn_go_wifi_l.setVisibility(View.GONE);
            } else {// wifi未连接 按屏幕方向显示提示和wifi设置按钮
                // With no device Wi-Fi, only the hint and settings button that match the current
                // orientation are shown, and the pair for the other orientation is hidden.
                if (ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                    findViewById(R.id.iv_no_wlan_p).setVisibility(View.VISIBLE);
                    btn_go_wifi_p.setVisibility(View.VISIBLE);

                    findViewById(R.id.iv_no_wlan_l).setVisibility(View.GONE);
                    btn_go_wifi_l.setVisibility(View.GONE);

                } else {
                    findViewById(R.id.iv_no_wlan_p).setVisibility(View.GONE);
                    btn_go_wifi_p.setVisibility(View.GONE);

                    findViewById(R.id.iv_no_wlan_l).setVisibility(View.VISIBLE);
                    btn_go_wifi_l.setVisibility(View.VISIBLE);
                }
            }

            wifiHandler.postDelayed(this, TIMERS);
        }
    };
    /**
     * One worker thread, so stream start-ups queued by onResume and hearRunnable run one after
     * another, never at once.
     */
    private ExecutorService videoExecutor = Executors.newSingleThreadExecutor();
    /**
     * True from the moment videoRunnable starts until the player has been created; onResume checks
     * it so it queues no second start-up while one is running.
     */
    private boolean isconn;
    /**
     * Runs on videoExecutor, off the main thread, and opens the preview at Constant.PREVIEW_PATH
     * on mSurfaceView.
     */
    private Runnable videoRunnable = new Runnable() {

        @Override
        public void run() {
            isconn = true;
            try {
                // Waits one second before opening the stream. An interrupt from shutdownNow in
                // onDestroy ends the run, so no player is made for a destroyed screen.
                Thread.sleep(1000);// 睡眠1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            Log.e(TAG, "开启视频");
            Uri uriPath = Uri.parse(Constant.PREVIEW_PATH);
            initVideo(mSurfaceView, uriPath);
            createPlayer();
            isconn = false;
            // onCreate locked the screen to portrait; only once the player exists is the system
            // allowed to rotate again, which leads to onConfigurationChanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };

    /**
     * The two Wi-Fi buttons belong to the portrait and the landscape layouts, and both open the
     * same settings screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_go_wifi_p:
                    // 跳转到设置wifi界面
                    gotoWifiSetting();
                    break;
                case R.id.btn_go_wifi_l:
                    // 跳转到设置wifi界面
                    gotoWifiSetting();
                    break;
                // A tap anywhere on the video area shows or hides the action bar at the bottom.
                case R.id.ll_all_area:
                    if (ll_action_area.getVisibility() == View.VISIBLE) {
                        ll_action_area.setVisibility(View.GONE);
                    } else {
                        ll_action_area.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * Does nothing while the heartbeat reads offline. The tag is set by the volume listeners,
     * where "0" means muted, so a tap asks for the opposite state.
     */
    View.OnClickListener voiceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (taskFactory.hearStatus != HearStatus.Value_OffLine) {
                if (v.getTag().equals("0")) {// 当前静音
                    setVolume(100);
                } else {
                    setVolume(0);// 当前打开声音
                }
            }
        }
    };
    /**
     * Tag "0" means the device is not recording, so a tap starts recording at once. Stopping first
     * asks the user to confirm in a dialog.
     */
    View.OnClickListener videographyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (taskFactory.hearStatus != HearStatus.Value_OffLine) {
                if (v.getTag().equals("0")) {// 停止摄像 点击后开始摄像
                    setVideography(true);
                } else {// 正在摄像 点击后停止摄像
                    // 弹出提示

                    BaseDialog dialog = new BaseDialog(mContext);
                    // The dialog body is inflated here and its text view is kept in the
                    // dialog_textView field.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialog_layout, null);
                    dialog_textView = (TextView) layout.findViewById(R.id.dialog_textView);
                    dialog_textView.setText("\n\t" + getResources().getString(R.string.stopVideography));
                    // Only the confirm button has a listener; cancel closes the dialog and sends
                    // nothing.
                    dialog.createDialogText(getResources().getString(R.string.reminder), layout, getResources().getString(R.string.confirm), stopVideographyPositiveListener, getResources()
                            .getString(R.string.cancel), null);
                }
            }
        }
    };
    /**
     * Stopping goes through getEmergency, not straight to setVideography(false).
     */
    DialogInterface.OnClickListener stopVideographyPositiveListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The camera's answer decides, in emergencyRequesListener, whether to stop.
            getEmergency();
        }
    };
    private TextView dialog_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        // Portrait stays locked until videoRunnable has built the player.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏

        mContext = this;
        // 初始化Date为系统时间
        mDate = System.currentTimeMillis() / 1000;
        // The task factory is shared through NetTaskManager; its hearStatus field is the heartbeat
        // state that every handler here checks.
        taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;

        // Starts the clock tick and the Wi-Fi hint loop before the views exist. They first run a
        // second later, by which time infoView has found the views they touch.
        timeHandler.postDelayed(timeRunnable, TIMERS);
        // 开启一个runnable 每秒执行一次 检测是否连接上wifi并更新提示
        wifiHandler.postDelayed(wifiRunnable, TIMERS);
        // infoData sets the first portrait surface size, and infoView finds the views and wires
        // the listeners.
        infoData();
        infoView();

    }

    /**
     * 初始化录像数据
     */
    private void infoData() {
        // Gives the surface the full screen width and a height at the 4:3 ratio of VIDEO_WIDTH and
        // VIDEO_HEIGTH. For a 1080-pixel-wide screen, 1080 * 3 / 4 = 810; integer division drops
        // any fraction, so 1081 also gives 810.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        videoWidth = dm.widthPixels;
        videoHeight = videoWidth * VIDEO_HEIGTH / VIDEO_WIDTH;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Every download kept by VideoDownloadTaskManager is stopped while the live view is shown.
        VideoDownloadTaskManager.getInstance().stopAllDownload();
        // Each visit gets a fresh budget of three automatic reconnects in mPlayerListener, and the
        // loading view stays up until the Playing event hides it.
        retryCount = 0;
        viewLoading.setVisibility(View.VISIBLE);
        // Three cases: a start-up already running is left alone; while offline, or once the
        // executor is shut down, the heartbeat poll is restarted; otherwise the stream and the
        // three state reads start at once.
        if (isconn) {
            Log.e(TAG, "正在连接,请稍后");
        } else if (taskFactory.hearStatus == HearStatus.Value_OffLine || videoExecutor.isShutdown()) {
            // removeCallbacks first, so repeated resumes leave only one heartbeat poll queued.
            hearHandler.removeCallbacks(hearRunnable);
            hearHandler.postDelayed(hearRunnable, TIMERS);
        } else {
            Log.e(TAG, "准备开启视频");
            videoExecutor.execute(videoRunnable);
            getTime();
            getVolume();
            getVideography();
        }
    }

    /**
     * 判断wifi是否已连接
     */
    public boolean isWifiConnected(Context context) {
        // Asks ConnectivityManager for the Wi-Fi network and reports whether it is connected.
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a start-up that is still sleeping in videoRunnable.
        if (videoExecutor != null) {
            videoExecutor.shutdownNow();
        }
        // The clock, Wi-Fi hint and heartbeat poll repost themselves; they end with the screen.
        timeHandler.removeCallbacks(timeRunnable);
        wifiHandler.removeCallbacks(wifiRunnable);
        hearHandler.removeCallbacks(hearRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player on every pause; onResume builds a new one.
        releasePlayer();
    }

    /**
     * 初始化控件
     */
    private void infoView() {
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        // The title bar colour comes from the "tcolor" entry in the "adPicName" preferences,
        // defaulting to "#D6D6D6".
        sp_ads_pic_tcolor = getSharedPreferences("adPicName", Context.MODE_PRIVATE);
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#D6D6D6");
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as a
        // colour with no leading '#'.
        ll_title.setBackgroundColor(Color.parseColor(tcolor));
        mTopView = findViewById(R.id.frl_top);
        mBottomView = findViewById(R.id.frl_bottom);
        mSurfaceView = (SurfaceView) findViewById(R.id.mom_sv_video);
        tv_date = (TextView) findViewById(R.id.video_date);
        view_photography = findViewById(R.id.ll_photography_L);
        btn_photography = (ImageButton) findViewById(R.id.ibtn_photography);
        btn_photography_L = (ImageButton) findViewById(R.id.ibtn_photography_L);
        voice_L = (ImageButton) findViewById(R.id.voice_L);
        viewLoading = findViewById(R.id.loading);
        viewRetry = findViewById(R.id.retry);
        voice = (ImageButton) findViewById(R.id.voice);
        imgBtn_videography = (ImageButton) findViewById(R.id.mom_imgBtn_videography);
        mom_imgBtn_videography_L = (ImageButton) findViewById(R.id.mom_imgBtn_videography_L);
        // On KITKAT and later the title_view spacer is shown; below that it keeps its layout
        // visibility.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
        }
        btn_photography.setOnClickListener(photographyListener);
        btn_photography_L.setOnClickListener(photographyListener);
        mom_imgBtn_videography_L.setOnClickListener(videographyListener);
        voice_L.setOnClickListener(voiceListener);
        imgBtn_videography.setOnClickListener(videographyListener);
        voice.setOnClickListener(voiceListener);
        btn_go_wifi_p = (Button) findViewById(R.id.btn_go_wifi_p);
        btn_go_wifi_p.setOnClickListener(clickListener);
        btn_go_wifi_l = (Button) findViewById(R.id.btn_go_wifi_l);
        btn_go_wifi_l.setOnClickListener(clickListener);
        iv_record_rec = (ImageView) findViewById(R.id.iv_record_rec);
        // The record and loading indicators are cast to AnimationDrawable, so each ImageView must
        // hold an animation list. The record animation starts at once, and
        // getVideographyRequesListener later shows or hides it by the device's state.
        animationDrawable = (AnimationDrawable) iv_record_rec.getDrawable();
        animationDrawable.start();
        rl_emergencying = (RelativeLayout) findViewById(R.id.rl_emergencying);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_loading_drawable = (AnimationDrawable) iv_loading.getDrawable();

        ll_all_area = (LinearLayout) findViewById(R.id.ll_all_area);
        ll_all_area.setOnClickListener(clickListener);
        ll_action_area = (LinearLayout) findViewById(R.id.ll_action_area);
    }

    /**
     * Opens the system Wi-Fi settings screen with the two extras as given.
     */
    private void gotoWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("wifi_enable_next_on_connect", true);
        startActivity(intent);
    }

    /**
     * 获取摄像状态
     */
    private void getVideography() {
        // Only queues the read; getVideographyRequesListener sets the indicator and buttons when
        // the answer comes.
        NetTaskManager.getInstance().commitTask(Task_getVideography.class, getVideographyRequesListener);
    }

    /**
     * 开始或停止摄像
     *
     * @param isVideography 是否录制
     */
    private void setVideography(boolean isVideography) {
        // Queues the change, then a read; the read's answer makes getVideographyRequesListener set
        // the buttons from the device's own state.
        NetTaskManager.getInstance().commitTask(Task_setVideography.class, videographyRequesListener, isVideography);
        NetTaskManager.getInstance().commitTask(Task_getVideography.class, getVideographyRequesListener);
    }

    /**
     * 获取音量状态
     */
    private void getVolume() {
        NetTaskManager.getInstance().commitTask(Task_getVolume.class, volumeRequesListener);
    }

    /**
     * 设置音量
     *
     * @param volume 音量值
     */
    private void setVolume(int volume) {
        // Same pattern as setVideography: the change, then a read whose answer sets the buttons
        // from the device's real volume.
        NetTaskManager.getInstance().commitTask(Task_setVolume.class, volumeSetListener, volume);
        NetTaskManager.getInstance().commitTask(Task_getVolume.class, volumeRequesListener);
    }

    /**
     * Sets the surface size for landscape from the screen's full size.
     */
    public void setScreenSize(Context context) {
        int width;
        int height;
        int currentOrientation = context.getResources().getConfiguration().orientation;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // JELLY_BEAN_MR1 and later use getRealSize, which includes the system bars hidden in full
        // screen; HONEYCOMB_MR2 and later use getSize; older versions use the deprecated getWidth
        // and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point out = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(out);
                width = out.x;
                height = out.y;

            } else {
                display.getSize(out);
                width = out.x;
                height = out.y;
            }
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        // With a landscape configuration the portrait test in getWidth and getHeight fails, so
        // they swap the sides, and the two assignments below swap them back. For a real size of
        // 1920 x 1080, tmpW is 1080 and tmpH is 1920, leaving videoWidth 1920 and videoHeight
        // 1080.
        int tmpW = getWidth(width, height, currentOrientation);
        int tmpH = getHeight(width, height, currentOrientation);
        videoWidth = tmpH;
        videoHeight = tmpW;
    }

    /**
     * Returns the first side when the orientation matches the portrait constant, and the second
     * one otherwise; getHeight does the reverse.
     */
    private int getWidth(int w, int h, int Orientation) {
        return Orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? w : h;
    }

    private int getHeight(int w, int h, int Orientation) {
        return Orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? h : w;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 检测屏幕的方向：纵向或横向
        super.onConfigurationChanged(newConfig);

        // Landscape goes full screen at the display's real size; portrait shows the bars again and
        // goes back to width by 4:3. Either way the surface is resized below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ORIENTATION = Configuration.ORIENTATION_LANDSCAPE;
            hide();
            setScreenSize(this);
        } else {
            ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
            // 当前为竖屏
            infoData();
            show();
        }

        setSurfaceSize(videoWidth, videoHeight);
    }

    /**
     * 照相
     */
    private void setPhotography() {
        NetTaskManager.getInstance().commitTask(Task_Snapshot.class, setPhotographyListener);
    }

    /**
     * 隐藏部分控件
     */
    private void hide() {
        // Hides the action bar, top and bottom bars and shows the landscape photo button. The
        // system bars are hidden 300 ms later by mHidePartRunnable, and any pending show of the
        // action bar is cancelled.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mTopView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mHideHandler.removeCallbacks(mShowPartRunnable);
        mHideHandler.postDelayed(mHidePartRunnable, 300);
        view_photography.setVisibility(View.VISIBLE);
    }

    /**
     * 显示部分控件
     */
    @SuppressLint("InlinedApi")
    private void show() {
        view_photography.setVisibility(View.GONE);
        // View.VISIBLE is zero, so this clears every system UI flag set by mHidePartRunnable and
        // brings back the status and navigation bars.
        mSurfaceView.setSystemUiVisibility(View.VISIBLE);
        mTopView.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        mHideHandler.removeCallbacks(mHidePartRunnable);
        // Cancels a pending full-screen switch so a quick turn back to portrait does not hide the
        // bars again.
        mHideHandler.postDelayed(mShowPartRunnable, 300);
    }

    private void getTime() {
        NetTaskManager.getInstance().commitTask(Task_getTime.class, timeRequesListener);
    }

    /**
     * 设置设备时间
     *
     * @param time 时间,单位：秒
     */
    private void setTime(long time) {
        NetTaskManager.getInstance().commitTask(Task_setTime.class, setTimeListener, time);
    }

    /**
     * Called each second by timeRunnable with mDate in seconds.
     */
    private void updateTime(long time) {
        SimpleDateFormat sdf;
        // A value below 10000 is not shown. While the device is online, the phone's current time
        // is sent to it instead.
        if (time < 10000) {
            if (taskFactory.hearStatus != HearStatus.Value_OffLine) {
                setTime(System.currentTimeMillis() / 1000);
            }
        } else {
            // Seconds times 1000 gives the milliseconds that Date takes.
            Date date = new Date(time * 1000); // 根据long类型的毫秒数生成Date实例
            // Follows the phone's 12- or 24-hour setting; the 12-hour pattern adds the AM/PM
            // marker.
            if (is24Format()) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            }
            // 输出日期
            String strTime = sdf.format(date);
            tv_date.setText(strTime);
        }
    }

    private boolean is24Format() {
        return DateFormat.is24HourFormat(this);
    }

    /**
     * 拍照点击事件
     */
    private final View.OnClickListener photographyListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignored while offline; otherwise the device takes a snapshot. Its listener ignores
            // the result, so the user gets no message.
            if (taskFactory.hearStatus != HearStatus.Value_OffLine) {
                setPhotography();
            }
        }
    };
    /**
     * 设置时间
     */
    private TaskRequestListener setTimeListener = new TaskRequestListener() {

        // Sending the time is fire-and-forget: timeouts, results and errors are all ignored.
        @Override
        public void onTaskRunTimeout(TaskBase task) {
        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
        }

        @Override
        public void onTaskRunError(TaskBase task) {
        }
    };

    /**
     * Answer to getTime, which runs each time the stream is opened.
     */
    TaskRequestListener timeRequesListener = new TaskRequestListener() {

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            Log.i(TAG, "Request time timeout");
        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getTime task_getTime = (Task_getTime) task;
            // The device sends the time as a string. A non-numeric value, or one outside int
            // range, makes Integer.parseInt throw NumberFormatException.
            long time = Integer.parseInt(task_getTime.time);
            // At or below 946656000 the device time is not used; the phone's time is sent to the
            // device, and the clock keeps counting from its own value.
            if (time <= 946656000) {
                setTime(System.currentTimeMillis() / 1000);
            } else {
                // 使用设备时间
                mDate = time;
            }
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.i(TAG, "Request time failure");
        }
    };

    /**
     * Drives the clock shown in tv_date: each tick adds one second to mDate and shows it, so the
     * clock runs on its own between reads from the device.
     */
    Handler timeHandler = new Handler();
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            mDate++;
            updateTime(mDate);
            timeHandler.postDelayed(this, TIMERS);
        }
    };
    /**
     * 拍照
     */
    private TaskRequestListener setPhotographyListener = new TaskRequestListener() {

        // Snapshot results are ignored.
        @Override
        public void onTaskRunTimeout(TaskBase task) {
        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
        }

        @Override
        public void onTaskRunError(TaskBase task) {
        }
    };
    /**
     * 视频录制（停止录制）
     */
    private TaskRequestListener videographyRequesListener = new TaskRequestListener() {

        // Timeouts and errors leave the buttons as they were.
        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunFinished(TaskBase task) {

            // On success both recording buttons flip together: tag "0" (idle) becomes "1"
            // (recording) with the recording icon, and the reverse. The read that setVideography
            // queues after the change then sets them from the device's real state.
            if (imgBtn_videography.getTag().equals("0")) {
                imgBtn_videography.setTag("1");
                imgBtn_videography.setBackgroundResource(R.drawable.videography);
                mom_imgBtn_videography_L.setTag("1");
                mom_imgBtn_videography_L.setBackgroundResource(R.drawable.videography);
            } else {
                imgBtn_videography.setTag("0");
                imgBtn_videography.setBackgroundResource(R.drawable.videography_normal);
                mom_imgBtn_videography_L.setTag("0");
                mom_imgBtn_videography_L.setBackgroundResource(R.drawable.videography_normal);
            }

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };
    /**
     * 获取摄像状态
     */
    private TaskRequestListener getVideographyRequesListener = new TaskRequestListener() {

        // Timeouts and errors leave the buttons and indicator as they were.
        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getVideography task_getVideography = (Task_getVideography) task;

            // Recording shows the blinking record indicator and sets both buttons to tag "1"; not
            // recording hides it, stops its animation and sets both to tag "0".
            if (task_getVideography.isVideographyEnable) {// 正在摄像,将按钮置为摄像状态
                iv_record_rec.setVisibility(View.VISIBLE);
                animationDrawable.start();
                imgBtn_videography.setBackgroundResource(R.drawable.videography);
                mom_imgBtn_videography_L.setBackgroundResource(R.drawable.videography);

                imgBtn_videography.setTag("1");
                mom_imgBtn_videography_L.setTag("1");
            } else {// 未在摄像,将按钮置为默认状态
                iv_record_rec.setVisibility(View.GONE);
                animationDrawable.stop();
                imgBtn_videography.setBackgroundResource(R.drawable.videography_normal);
                mom_imgBtn_videography_L.setBackgroundResource(R.drawable.videography_normal);
                imgBtn_videography.setTag("0");
                mom_imgBtn_videography_L.setTag("0");
            }

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };
    /**
     * 获取音量状态
     */
    private TaskRequestListener volumeRequesListener = new TaskRequestListener() {

        // Timeouts and errors leave the buttons as they were.
        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getVolume task_getVolume = (Task_getVolume) task;
            // A volume of exactly 0 counts as muted, tag "0"; any other value counts as sound on,
            // tag "1". The portrait and landscape buttons are always set together.
            if (task_getVolume.volumeValue == 0) { // 静音
                voice.setTag("0");
                voice.setBackgroundResource(R.mipmap.btn_voice_press);
                voice_L.setTag("0");
                voice_L.setBackgroundResource(R.mipmap.btn_voice_press);

            } else { // 打开音量
                voice.setTag("1");
                voice.setBackgroundResource(R.mipmap.btn_voice_normal);
                voice_L.setTag("1");
                voice_L.setBackgroundResource(R.mipmap.btn_voice_normal);

            }
        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };
    /**
     * 音量设置
     */
    private TaskRequestListener volumeSetListener = new TaskRequestListener() {

        // Unlike the other requests, a failed volume change shows a toast for both timeout and
        // error.
        @Override
        public void onTaskRunTimeout(TaskBase task) {
            CustomToast.show(mContext, getResources().getString(R.string.connection_timeout),
                    Toast.LENGTH_SHORT);
        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
            // On success both buttons flip from their current tag, since that is the state the tap
            // asked the device to leave.
            if (voice.getTag().equals("0")) { // 当前为静音状态
                voice.setBackgroundResource(R.mipmap.btn_voice_normal);
                voice_L.setBackgroundResource(R.mipmap.btn_voice_normal);

                voice.setTag("1");
                voice_L.setTag("1");
            } else {
                voice.setBackgroundResource(R.mipmap.btn_voice_press);
                voice_L.setBackgroundResource(R.mipmap.btn_voice_press);

                voice.setTag("0");
                voice_L.setTag("0");

            }
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            CustomToast.show(mContext, getResources().getString(R.string.set_fail), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Attaches mPlayerListener to each player that the base class starts.
     */
    @Override
    protected void play() {
        super.play();
        mMediaPlayer.setEventListener(mPlayerListener);
    }

    private MediaPlayer.EventListener mPlayerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                // Only the first Playing event of a player removes the loading view, then resizes
                // the surface to the current videoWidth and videoHeight.
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "MediaPreview Playing");
                    viewLoading.setVisibility(View.GONE);
                    setSurfaceSize(videoWidth, videoHeight);
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "MediaPreview Paused");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "MediaPreview Stopped");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "MediaPreview EncounteredError");
                    // Up to three automatic retries per visit. Errors one to three raise
                    // retryCount to 1, 2 and 3 and rebuild the player; the fourth error finds 3,
                    // which is not below 3, and shows the retry view.
                    if (retryCount < 3) {
                        retryCount++;
                        createPlayer();
                        viewRetry.setVisibility(View.GONE);
                        viewLoading.setVisibility(View.VISIBLE);
                    } else {
                        viewLoading.setVisibility(View.GONE);
                        viewRetry.setVisibility(View.VISIBLE);
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPreviewEndReached");
                    break;
            }
        }
    };

    /**
     * Resets the retry budget to three and rebuilds the player right away.
     */
    public void retry(View v) {
        retryCount = 0;
        createPlayer();
        viewRetry.setVisibility(View.GONE);
        viewLoading.setVisibility(View.VISIBLE);
    }

    private final Handler mHideHandler = new Handler();

    /**
     * Hides the status bar and navigation bar; with immersive sticky, a swipe shows them only
     * briefly, then they hide again.
     */
    private final Runnable mHidePartRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            mSurfaceView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    /**
     * Shows the action bar again after the 300 ms delay that show() sets.
     */
    private final Runnable mShowPartRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    private View mTopView;
    private View mBottomView;
    private View viewRetry;
    private View viewLoading;
    /**
     * Surface size handed to setSurfaceSize: width by 4:3 in portrait, the real screen size in
     * landscape.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Width and height parts of the 4:3 portrait ratio used in infoData.
     */
    private static final int VIDEO_WIDTH = 4;
    private static final int VIDEO_HEIGTH = 3;
    /**
     * Reconnect attempts used in this visit; onResume and retry reset it to 0.
     */
    private int retryCount;

    /**
     * Asked only after the user confirms stopping a recording.
     */
    private void getEmergency() {
        NetTaskManager.getInstance().commitTask(Task_getEmergency.class, emergencyRequesListener);
    }

    private TaskRequestListener emergencyRequesListener = new TaskRequestListener() {

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunFinished(TaskBase task) {
            // The flag is copied from the answer, then decides right away between refusing with a
            // toast and asking the device to stop recording.
            Task_getEmergency task_getE = (Task_getEmergency) task;
            // Asked for when the user confirms stopping a recording: stopping is refused while the
            // camera records an emergency.
            if (task_getE.isEmergencyEnable) {
                isEmergency = true;
            } else {
                isEmergency = false;
            }
            if (isEmergency) {
                CustomToast.show(mContext, getString(R.string.setting_emergencying),
                        Toast.LENGTH_SHORT);
            } else {
                setVideography(false);
            }
        }

        // On timeout or error no stop request is sent, so recording goes on.
        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };
}
