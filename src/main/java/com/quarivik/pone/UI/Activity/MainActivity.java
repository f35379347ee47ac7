/*
 * Hosts the app's main tab screen, where bottom radio buttons switch among four tab activities and
 * a fifth button launches FeedbackMidActivity. onCreate builds the tabs and buttons in init, takes
 * the shared TaskFactory from NetTaskManager, prepares the half-opacity animation, starts
 * timeRunnable and registers a WIFIReceiver; onDestroy undoes the poll and the receiver. Button
 * clicks and touches go through changed, which picks the tab and screen orientation, and then
 * setRadioBtnColor recolors the buttons. onPause and onStop forward to UtilsLifeCycleManager only
 * while VideoDownloadTaskManager reports no download in progress.
 */
package com.quarivik.pone.UI.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.quarivik.pone.R;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.utils.UtilsLifeCycleManager;
import com.quarivik.pone.utils.WIFIReceiver;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.HearStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends TabActivity implements View.OnClickListener{
    private TabHost tabHost;
    private static final String VIDEO_TAG = "video";
    private static final String SETTING_TAG = "setting";
    private static final String DOC_TAG = "doc";
    private static final String HELPER_TAG = "helper";
    private static final String FEEDBACK_TAG = "feedback";
    private LinearLayout ll_bottom_radiogroup;
    private SharedPreferences sp_ads_pic_tcolor;//存放背景色的 SharedPreferences
    RadioButton rdoBtnHome,rdoBtnDoc,rdoBtnSetting,rdoBtnHelper,rdoBtnFeedback;
    private View viewBottom;

    /**
     * Its hearStatus is read on every run of timeRunnable.
     */
    private TaskFactory taskFactory;
    private Handler timeHandler = new Handler();
    private Animation animation_setting;
    /**
     * Registered in onCreate for Wi-Fi and connectivity broadcasts.
     */
    private WIFIReceiver wifiReceiver;
    /**
     * Runs every 2000 ms until the activity is destroyed. The setting tab is enabled only when
     * the heartbeat is not offline and Wi-Fi is connected to an SSID containing "P_ONE_".
     * Otherwise it is disabled and held at half opacity.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if(taskFactory.hearStatus== HearStatus.Value_OffLine)
            {
                rdoBtnSetting.setEnabled(false);
                rdoBtnSetting.startAnimation(animation_setting);
            }
            else
            {
                // isWifiConnected is checked first, so the SSID is read only while Wi-Fi reports
                // connected.
                if(isWifiConnected(MainActivity.this) && WifiConnect.getInstance(MainActivity.this).getWIfi_SSID().contains(Constant.WIFI_PREFIS))
                {
                    rdoBtnSetting.setEnabled( true );
                    rdoBtnSetting.clearAnimation();
                }
                else
                {
                    rdoBtnSetting.setEnabled(false);
                    rdoBtnSetting.startAnimation(animation_setting);
                }
            }
            timeHandler.postDelayed(this,2000);
        }
    };
    /**
     * Every touch event, whether down, move or up, switches the tab and recolors the buttons.
     * Returning true consumes the event, so the view's own click handling does not run for touches
     * delivered here.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            changed(v.getId());
            setRadioBtnColor();
            return true;
        }
    };


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From API 19 the status bar is made translucent so the layout can extend under it.
        if(android.os.Build.VERSION.SDK_INT >=19) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        init();
        // taskFactory and animation_setting must both be set before timeRunnable first runs 1000 ms
        // later.
        taskFactory = (TaskFactory)NetTaskManager.getInstance().taskFactory;
        infoAnimation();
        timeHandler.postDelayed(timeRunnable,1000);
        // The three actions cover Wi-Fi being switched on or off, the Wi-Fi network's connection
        // state and general connectivity changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiReceiver = new WIFIReceiver  ();
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Both are set up in onCreate and go with the activity.
        timeHandler.removeCallbacks(timeRunnable);
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    private void infoAnimation()
    {
        // Start and end alpha are both 0.5, so the endless reversing repeat shows no fade; the
        // view stays dim until clearAnimation removes the animation.
        animation_setting = new AlphaAnimation(0.5f, 0.5f);
        animation_setting.setDuration(3000);
        animation_setting.setRepeatCount(Animation.INFINITE);
        animation_setting.setRepeatMode(Animation.REVERSE);

    }

    /**
     * Time in milliseconds of the last video-button press, whether accepted or rejected; its start
     * value of 0 lets the first press through.
     */
    private long mTime;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles orientation changes itself instead of being
        // recreated, while rotateScreen sets the same visibility once at creation. Landscape hides
        // the bottom bar, and any other orientation shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reports whether the Wi-Fi network itself is connected, regardless of which network is
     * currently active.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    private void init() {
        //取出底部栏的背景色
        sp_ads_pic_tcolor = getSharedPreferences("adPicName", Context.MODE_PRIVATE);
        // Falls back to a fixed color in the #AARRGGBB form that Color.parseColor accepts; a
        // stored value that parseColor cannot read makes it throw IllegalArgumentException.
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#fff4f4f4");
         rdoBtnHome = (RadioButton) findViewById(R.id.main_btn_video);
         rdoBtnDoc  = (RadioButton) findViewById(R.id.main_btn_doc);
         rdoBtnSetting = (RadioButton) findViewById(R.id.main_btn_setting);
         rdoBtnHelper = (RadioButton) findViewById(R.id.main_btn_helper);
        // viewBottom and ll_bottom_radiogroup are both found by R.id.ll_bottom_radiogroup, so both
        // name the same bottom bar.
        viewBottom =  findViewById(R.id.ll_bottom_radiogroup);
        viewBottom.setBackgroundColor(Color.parseColor(tcolor));
         rdoBtnFeedback = (RadioButton) findViewById(R.id.main_btn_feedback);


        // Each tag here must match the one that changed later passes to setCurrentTabByTag. The
        // video tab is added first, so TabHost shows it initially, matching the video button
        // checked below.
        tabHost = getTabHost();
        addTab(VIDEO_TAG, MonitoringActivity.class);
        addTab(SETTING_TAG, SettingActivity.class);
        addTab(DOC_TAG, DocActivity.class);
        addTab( HELPER_TAG , HelpHomeActivity.class);
        // 底部按钮栏
        ll_bottom_radiogroup = (LinearLayout) findViewById(R.id.ll_bottom_radiogroup);
        // 默认选择第一个按钮
        ((RadioButton)findViewById(R.id.main_btn_video)).setChecked(true);
        // 根据屏幕方向显示或隐藏底部栏
        rotateScreen();
        //监听点击
        rdoBtnHome.setOnClickListener(this);
        // All buttons share onClick, which dispatches on the view id.
        rdoBtnDoc.setOnClickListener(this);
        rdoBtnSetting.setOnClickListener(this);
        rdoBtnHelper.setOnClickListener(this);
        rdoBtnFeedback.setOnClickListener(this);
    }
    /**
     * Colors the checked tab button white and the others gray. Call it after changed, which checks
     * the new button, so the colors follow the new choice.
     */
    public void setRadioBtnColor()
    {
        if(rdoBtnHome.isChecked())
        {
            rdoBtnHome.setTextColor(getResources().getColor(R.color.bottomWhite));
        }
        else
        {
            rdoBtnHome.setTextColor(getResources().getColor(R.color.bottomGray));

        }
        if(rdoBtnHelper.isChecked())
        {
            rdoBtnHelper.setTextColor(getResources().getColor(R.color.bottomWhite));
        }
        else
        {
            rdoBtnHelper.setTextColor(getResources().getColor(R.color.bottomGray));

        }
        if(rdoBtnSetting.isChecked())
        {
            rdoBtnSetting.setTextColor(getResources().getColor(R.color.bottomWhite));
        }
        else
        {
            rdoBtnSetting.setTextColor(getResources().getColor(R.color.bottomGray));

        }
        if(rdoBtnDoc.isChecked())
        {
            rdoBtnDoc.setTextColor(getResources().getColor(R.color.bottomWhite));
        }
        else
        {
            rdoBtnDoc.setTextColor(getResources().getColor(R.color.bottomGray));

        }
        if(rdoBtnFeedback.isChecked())
        {
            rdoBtnFeedback.setTextColor(getResources().getColor(R.color.bottomGray));
        }
        else
        {
            rdoBtnFeedback.setTextColor(getResources().getColor(R.color.bottomGray));

        }

    }
    public void onPause() {
        /**
         * 没有下载任务时才暂停
          */
        if(!VideoDownloadTaskManager.getInstance().isDownloading())
        {
            UtilsLifeCycleManager.getInstance().onPause();
        }

        super.onPause();
    }
    @Override
    protected void onStop() {
        // Applies the same download guard as onPause, this time around the manager's onStop.
        if(!VideoDownloadTaskManager.getInstance().isDownloading())
        {
            UtilsLifeCycleManager.getInstance().onStop();
        }

        super.onStop();
    }

    /**
     * Switches the tab for a button id and sets the orientation: the video tab allows any
     * orientation, while the doc, setting and helper tabs lock portrait. It ends by checking the
     * button with that id, unless the video press is rejected below.
     */
    private void changed(int id){
        long Time = System.currentTimeMillis();
        switch(id){
            case R.id.main_btn_video:
                // A video press within 200 ms of the previous one returns early but still updates
                // mTime, so a fast burst stays rejected. Example: with presses at 1000, 1150 and
                // 1400 ms, the second is rejected (150 < 200) and sets mTime to 1150, and the
                // third passes (250 ≥ 200).
                if ( Time-mTime <200) {
                    mTime = Time;
                    Log.e( "debug:time", "" + (Time-mTime));
                    return;
                }
                mTime = Time;
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                tabHost.setCurrentTabByTag(VIDEO_TAG);
                break;
            case R.id.main_btn_doc:
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                tabHost.setCurrentTabByTag(DOC_TAG);
                break;

            case R.id.main_btn_setting:
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                tabHost.setCurrentTabByTag(SETTING_TAG);
                break;
            case R.id.main_btn_helper:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                tabHost.setCurrentTabByTag(HELPER_TAG);
                break;

        }
        changedRadio(id);
    }

    /**
     * Sets the bottom bar's initial visibility from the orientation at creation; an orientation
     * that is neither portrait nor landscape leaves it as the layout defines.
     */
    private void rotateScreen() {
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            ll_bottom_radiogroup.setVisibility(View.VISIBLE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            ll_bottom_radiogroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab's content is an Intent, so TabActivity runs that activity inside the tab; the empty
     * indicator leaves switching to the radio buttons.
     */
    private void addTab(String tag, Class<?> c) {
        Intent intent = new Intent(this, c);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator("");
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }



    /**
     * 选中对应的按钮
     */
    private void changedRadio(int id) {
        ((RadioButton) findViewById(id)).setChecked(true);
    }


    //切换tab
    private void setCurrentTab(String tag, int radioBtnId) {
        // Switches by tag and checks the given button, without touching orientation or button
        // colors.
        getTabHost().setCurrentTabByTag(tag);
        ((RadioButton)findViewById(radioBtnId)).setChecked(true);
    }

    //判断是否可以上网
    public boolean ping() {
        // Same ping check as in FeedbackMidActivity: true only when the ping process exits with
        // status 0, and false on any other status, an IOException or an interruption.
        String result = null;
        try {
            String ip = "www.baidu.com";
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader( new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());
            int status = p.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);
        }
        return  false;
    }
    @Override
    public void onClick(View v) {
        // The four tab buttons share one path through changed and setRadioBtnColor.
        switch (v.getId()) {
            case R.id.main_btn_video:
                changed(v.getId());
                setRadioBtnColor();
                break;
            case R.id.main_btn_doc:
                changed(v.getId());
                setRadioBtnColor();
                break;
            case R.id.main_btn_setting:
                changed(v.getId());
                setRadioBtnColor();
                break;
            case R.id.main_btn_helper:
                changed(v.getId());
                setRadioBtnColor();
                break;
            case R.id.main_btn_feedback:
                // Feedback does not open one of the four tab activities: it locks portrait and
                // starts FeedbackMidActivity on top, and the button colors are not refreshed on
                // this path.
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                tabHost.setCurrentTabByTag(FEEDBACK_TAG);
                Intent intent2Feedback = new Intent(this,FeedbackMidActivity.class);
                startActivity(intent2Feedback);
                break;
        }
    }

}
