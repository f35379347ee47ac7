/*
 * Lets the phone change a connected camera's settings and shows them on one settings screen. Each
 * setting is read and written through NetTaskManager.commitTask, which takes a task class, a
 * TaskRequestListener and arguments; the listener's finished, timeout or error callback then
 * updates buttons, seek bars, labels and the shared loading dialog. Most actions first check the
 * shared TaskFactory's hearStatus: Value_On only shows a toast, Value_OffLine does nothing, and
 * any other status lets the request go out. A Handler polls the Wi-Fi link every two seconds to
 * show or hide the "no WLAN" hint. Wi-Fi credential changes, firmware upgrades and a
 * phone-to-camera FTP upload each run as chains of dialogs and task callbacks.
 */
package com.quarivik.pone.UI.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.channguyen.rsv.RangeSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.Dialog.BaseDialog;
import com.quarivik.pone.UI.Dialog.CustomAlertDialog;
import com.quarivik.pone.UI.Dialog.CustomProgressDialog;
import com.quarivik.pone.base.BaseActivity;
import com.quarivik.pone.base.Net.HeartManager;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.utils.MD5Util;
import com.quarivik.pone.utils.UtilFTPUpload;
import com.quarivik.pone.utils.WifiConnect;
import com.quarivik.tasks.AntiflickerValue;
import com.quarivik.tasks.DurationValue;
import com.quarivik.tasks.GsensorValue;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.ResolutionValue;
import com.quarivik.tasks.ShockValue;
import com.quarivik.tasks.Task_default;
import com.quarivik.tasks.Task_formatStorage;
import com.quarivik.tasks.Task_getAntiflicker;
import com.quarivik.tasks.Task_getDuration;
import com.quarivik.tasks.Task_getEmergency;
import com.quarivik.tasks.Task_getGPS;
import com.quarivik.tasks.Task_getGsensor;
import com.quarivik.tasks.Task_getMotion;
import com.quarivik.tasks.Task_getResolution;
import com.quarivik.tasks.Task_getShock;
import com.quarivik.tasks.Task_getTime;
import com.quarivik.tasks.Task_getUpgrade;
import com.quarivik.tasks.Task_getVersion;
import com.quarivik.tasks.Task_getVolume;
import com.quarivik.tasks.Task_getWifiInfo;
import com.quarivik.tasks.Task_setAntiflicker;
import com.quarivik.tasks.Task_setDuration;
import com.quarivik.tasks.Task_setEmergency;
import com.quarivik.tasks.Task_setGPS;
import com.quarivik.tasks.Task_setGsensor;
import com.quarivik.tasks.Task_setMotion;
import com.quarivik.tasks.Task_setResolution;
import com.quarivik.tasks.Task_setShock;
import com.quarivik.tasks.Task_setTime;
import com.quarivik.tasks.Task_setVolume;
import com.quarivik.tasks.Task_setWifiInfo;
import com.quarivik.tasks.Task_upgrade;
import com.quarivik.tasks.Task_uploadEnd;
import com.quarivik.tasks.Task_uploadStart;
import com.quarivik.tasks.WiFiRebootValue;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private final String TAG = SettingActivity.class.getSimpleName();


    /**
     * Prefix used in two places: the Wi-Fi poll needs the phone's current SSID to contain it, and
     * checkSSID requires any new camera SSID to start with it. Changing it changes both rules at
     * once.
     */
    private final String SSID_PRE = "P_ONE_";

    private Context mContext;
    /**
     * Set by the date and time pickers and read back by setTimeListener to build the btn_date
     * label. updateTime also writes them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    // 显示日期格式设置
    private Button btn_date;

    /**
     * Bound to layout ids in infoView. Each on/off or low/mid/high pair shares one click listener,
     * which tells the buttons apart by comparing the clicked view with findViewById of one id.
     */
    private Button
            btn_data,
            btn_password,
            btn_record_on,
            btn_record_off,
            btn_move_on,
            btn_move_off,
            btn_gps_on,
            btn_gps_off,
            btn_sensor_high,
            btn_sensor_mid,
            btn_sensor_low,
            btn_time_3,
            btn_time_2,
            btn_time_1,
            btn_emergency_on,
            btn_emergency_off,
            btn_antiflicker_on,
            btn_antiflicker_off,
            btn_resolution_720,
            btn_resolution_1080,
            btn_sd_format,
            btn_sd_updata,
            btn_information;
    /**
     * Text rows that reuse the listeners of the matching buttons. For example, btn_format shares
     * sdFormatClickListener with btn_sd_format, so both paths show the same confirm dialog.
     */
    private TextView
            btn_change_password,
            btn_reset,
            btn_format,
            btn_setting_about,
            btn_setting_sdupdate,
            btn_setting_phoneupdate;

    /**
     * Mirrors the phone's system "sound_effects_enabled" setting, not a camera setting.
     * getSysKeytone syncs it and its change listener writes the setting back.
     */
    private ToggleButton tbtn_keytone_switch;
    /**
     * Checked means the camera volume is 0 and unchecked means 100. volumeRequesTaskListener sets
     * it from the camera's reported volume.
     */
    private ToggleButton tbtn_setting_slient;

    /**
     * Shown together with iv_no_wlan by the Wi-Fi poll when the camera link is missing. Tapping it
     * opens the system Wi-Fi settings.
     */
    private Button btn_go_wifi;


    /**
     * Five-step sensitivity bars use progress 0, 25, 50, 75 and 100. The record-time bar uses 0,
     * 50 and 100. Each bar snaps to one of these values when the finger lifts.
     */
    private SeekBar seekbar_record_time, seekbar_driver_sensor, seekbar_parking_sensor;
    /**
     * Shows the current recording resolution, and tapping it switches between 720p and 1080p based
     * on resolution_value.
     */
    private ImageView iv_resolution;

    /**
     * Preference file "adPicName", read only for the "tcolor" entry that colours ll_top.
     */
    private SharedPreferences sp_ads_pic_tcolor;
    private LinearLayout ll_top;

    /**
     * Last number of the camera software version, parsed in getVersionListener. Values below 33
     * show a "software too low" toast instead of the version dialog.
     */
    private int local_recorder_version;


    /**
     * One progress dialog shared by every request. Setters show it, and each listener hides it, so
     * whichever callback arrives first dismisses it even if other requests are still pending.
     */
    private CustomProgressDialog loading;
    /**
     * Written from the camera's emergency state in emergencyRequesListener.
     */
    private boolean isEmergency = false;
    /**
     * Set true when the date picker opens and cleared after its first onDateSet, so the time
     * picker opens at most once per date dialog.
     */
    private boolean isDateDoubleSet;

    /**
     * Used only by wifiReboot to drop the phone's current network after the camera is told to
     * restart Wi-Fi.
     */
    private WifiManager mWifiManager = null;
    private WifiInfo wifiInfo = null;
    /**
     * Credentials accepted in the SSID/password dialog and sent with Value_set. They are kept so
     * wifiReboot can send them again with Value_setAndReboot once the user confirms.
     */
    private String ssid_new = "";
    private String pwd_new = "";
    /**
     * Views of the dialog that is currently open. wifiPositiveListener reads the SSID and password
     * from them after the dialog is confirmed.
     */
    private TextView dialog_textView;
    private TextView dialog_editText_ssid;
    private EditText dialog_editText_pwd;
    /**
     * Last verification code typed in either upgrade dialog, trimmed before it is compared.
     */
    private String code = "";

    //ftp user
    private String ftp_username = "";
    /**
     * Filled from the camera's reported SSID and password in getWifiInfoOnlyListener, then passed
     * to the FTP upload as user name and password. They stay empty until that listener has run.
     */
    private String ftp_password = "";

    /**
     * Step index 0..4 of the driving G-sensor bar, matching Value_lower through Value_higher. Its
     * only reader is setGsenorText.
     */
    private int driver_sensor_value = 0;
    /**
     * Step index 0..4 of the parking shock bar, matching Value_lower through Value_higher. It
     * picks the label that setShockText shows.
     */
    private int shock_value = 0;
    /**
     * 1 means 720p and 2 means 1080p, as reported by resolutionRequesListener. It starts at 1, so
     * a tap on iv_resolution before any read requests 1080p.
     */
    private int resolution_value = 1;
    /**
     * 1 when system touch sounds are on and 0 when off.
     */
    private int keystone_value = 0;
    /**
     * Assigned in onCreate from the same NetTaskManager field as taskFactory. Only the Wi-Fi poll
     * reads it.
     */
    private TaskFactory hearFactory;
    /**
     * Captured when the activity object is built. Every hearStatus check in the click listeners
     * and onResume reads it.
     */
    private TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;

    /**
     * Runs timeRunnable on the main thread, which lets it change view visibility directly.
     */
    private Handler timeHandler = new Handler();
    /**
     * Polls every 2000 ms. The hint is hidden only when the camera heartbeat is not offline, Wi-Fi
     * is connected, and the phone's SSID contains SSID_PRE. If any of these fails, the hint and
     * the Wi-Fi button are shown.
     */
    private  Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if(hearFactory.hearStatus!= HearStatus.Value_OffLine &&isWifiConnected(SettingActivity.this)&&WifiConnect.getInstance(SettingActivity.this).getWIfi_SSID().contains(SSID_PRE)){

                findViewById(R.id.iv_no_wlan).setVisibility(View.GONE);
                findViewById(R.id.btn_go_wifi).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.iv_no_wlan).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_go_wifi).setVisibility(View.VISIBLE);
            }
            // Reschedules itself, so polling continues until onDestroy removes the callback.
            timeHandler.postDelayed(this, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // On API 19 and above the placeholder title_view is shown and sized to the inherited
        // statusBarHeight.
        if (Build.VERSION.SDK_INT >= 19) {
            this.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            this.findViewById(R.id.title_view).getLayoutParams().height = statusBarHeight;
        }
        mContext = this;
        // Created before infoView, because the seek-bar and click listeners call loading.show()
        // and expect the field to be set.
        loading = CustomProgressDialog.show(this, true, "");

        infoView();

        mWifiManager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
        // Must be assigned before timeRunnable is posted, because the runnable dereferences
        // hearFactory on its first run 1000 ms later.
        hearFactory=(TaskFactory)NetTaskManager.getInstance().taskFactory;
        timeHandler.postDelayed(timeRunnable, 1000);


    }
    @Override
    protected  void onResume(){
        super.onResume();
        // Rereads every camera setting each time the screen comes back, unless the heartbeat
        // reports the camera offline or no factory exists.
        if(taskFactory!=null&&taskFactory.hearStatus!= HearStatus.Value_OffLine) {
            initData();
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable would keep rescheduling itself and calling findViewById on a
        // destroyed activity.
        timeHandler.removeCallbacks(timeRunnable);
    }

    /**
     * Finds every control, attaches its listener and sets the top bar colour. It has to run after
     * setContentView and before anything touches the view fields.
     */
    private void infoView() {
        sp_ads_pic_tcolor = getSharedPreferences("adPicName", MODE_PRIVATE);
        String tcolor = sp_ads_pic_tcolor.getString("tcolor", "#D6D6D6");

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        // Color.parseColor throws IllegalArgumentException if the stored string is not a colour it
        // can parse. The default is used only when the key is absent.
        ll_top.setBackgroundColor(Color.parseColor(tcolor));

        btn_password = (Button) findViewById(R.id.setting_password);

        btn_record_on = (Button) findViewById(R.id.setting_record_on);
        btn_record_off = (Button) findViewById(R.id.setting_record_off);

        btn_move_on = (Button) findViewById(R.id.setting_move_on);
        btn_move_off = (Button) findViewById(R.id.setting_move_off);

        btn_gps_on = (Button) findViewById(R.id.setting_gps_on);
        btn_gps_off = (Button) findViewById(R.id.setting_gps_off);

        btn_sensor_low = (Button) findViewById(R.id.setting_sensor_low);
        btn_sensor_mid = (Button) findViewById(R.id.setting_sensor_mid);
        btn_sensor_high = (Button) findViewById(R.id.setting_sensor_high);

        btn_time_3 = (Button) findViewById(R.id.setting_time_3);
        btn_time_2 = (Button) findViewById(R.id.setting_time_2);
        btn_time_1 = (Button) findViewById(R.id.setting_time_1);

        btn_date = (Button) findViewById(R.id.setting_date);
        btn_data = (Button) findViewById(R.id.setting_data);

        btn_emergency_on = (Button) findViewById(R.id.setting_video_on);
        btn_emergency_off = (Button) findViewById(R.id.setting_video_off);

        btn_antiflicker_on = (Button) findViewById(R.id.setting_shake_on);
        btn_antiflicker_off = (Button) findViewById(R.id.setting_shake_off);

        btn_resolution_720 = (Button) findViewById(R.id.setting_resolution_720);
        btn_resolution_1080 = (Button) findViewById(R.id.setting_resolution_1080);

        btn_sd_format = (Button) findViewById(R.id.setting_sd_format);
        btn_sd_updata = (Button) findViewById(R.id.setting_sd_updata);
        btn_information = (Button) findViewById(R.id.setting_information);

        btn_password.setOnClickListener(passwordClickListener);

        btn_record_on.setOnClickListener(recordClickListener);
        btn_record_off.setOnClickListener(recordClickListener);

        btn_move_on.setOnClickListener(moveClickListener);
        btn_move_off.setOnClickListener(moveClickListener);

        btn_gps_on.setOnClickListener(gpsClickListener);
        btn_gps_off.setOnClickListener(gpsClickListener);

        btn_sensor_low.setOnClickListener(sensorClickListener);
        btn_sensor_mid.setOnClickListener(sensorClickListener);
        btn_sensor_high.setOnClickListener(sensorClickListener);

        btn_time_3.setOnClickListener(timeClickListener);
        btn_time_2.setOnClickListener(timeClickListener);
        btn_time_1.setOnClickListener(timeClickListener);

        btn_date.setOnClickListener(dateClickListener);

        btn_emergency_on.setOnClickListener(emergencyListener);
        btn_emergency_off.setOnClickListener(emergencyListener);

        btn_antiflicker_on.setOnClickListener(antiflickerListener);
        btn_antiflicker_off.setOnClickListener(antiflickerListener);

        btn_resolution_720.setOnClickListener(resolutionClickListener);
        btn_resolution_1080.setOnClickListener(resolutionClickListener);

        btn_data.setOnClickListener(dataClickListener);

        btn_sd_format.setOnClickListener(sdFormatClickListener);

        btn_sd_updata.setOnClickListener(sdUpdataClickListener);

        btn_information.setOnClickListener(informationClickListener);


        // Both toggles share one listener that dispatches on the view id.
        tbtn_keytone_switch = (ToggleButton) findViewById(R.id.tbtn_keytone_switch);
        tbtn_keytone_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        tbtn_setting_slient = (ToggleButton) findViewById(R.id.tbtn_setting_slient);
        tbtn_setting_slient.setOnCheckedChangeListener(onCheckedChangeListener);

        iv_resolution = (ImageView) findViewById(R.id.iv_resolution);
        iv_resolution.setOnClickListener(clickListener);

        btn_change_password = (TextView) findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(clickListener);

        btn_reset = (TextView) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(clickListener);

        btn_format = (TextView) findViewById(R.id.btn_format);
        btn_format.setOnClickListener(sdFormatClickListener);

        btn_setting_about = (TextView) findViewById(R.id.btn_setting_about);
        btn_setting_about.setOnClickListener(informationClickListener);

        btn_setting_sdupdate = (TextView) findViewById(R.id.btn_setting_sdupdate);
        btn_setting_sdupdate.setOnClickListener(sdUpdataClickListener);

        btn_setting_phoneupdate = (TextView) findViewById(R.id.btn_setting_phoneupdate);
        btn_setting_phoneupdate.setOnClickListener(phoneUpdateCliackListener);

        btn_go_wifi=(Button)findViewById(R.id.btn_go_wifi);
        btn_go_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen through its action string, with two
                // extras for the settings screen.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                startActivity(intent);
            }
        });


        seekbar_driver_sensor = (SeekBar) findViewById(R.id.setting_driver_sensor);
        // While dragging, the background image tracks the band the thumb is in. On release the
        // progress snaps to the nearest step and that level is sent to the camera.
        seekbar_driver_sensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Bands are 0..24, 25..49, 50..74, 75..99 and exactly 100. For example, progress
                // 60 selects seekbar_5_3.
                if (progress < 25) {
                    seekbar_driver_sensor.setBackgroundResource(R.mipmap.seekbar_5_1);
                } else if (progress >= 25 && progress < 50) {
                    seekbar_driver_sensor.setBackgroundResource(R.mipmap.seekbar_5_2);
                } else if (progress >= 50 && progress < 75) {
                    seekbar_driver_sensor.setBackgroundResource(R.mipmap.seekbar_5_3);
                } else if (progress >= 75 && progress < 100) {
                    seekbar_driver_sensor.setBackgroundResource(R.mipmap.seekbar_5_4);
                } else if (progress == 100) {
                    seekbar_driver_sensor.setBackgroundResource(R.mipmap.seekbar_5_5);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 0 is SoundEffectConstants.CLICK. It plays only if system sound effects are
                // enabled.
                seekBar.playSoundEffect(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearest quarter using midpoints 12, 37, 62 and 87. For example, a
                // release at 40 falls in 37..61, so the bar moves to 50, driver_sensor_value
                // becomes 2 and Value_mid is sent. setProgress also triggers onProgressChanged,
                // which updates the background.
                int seekProgress = seekbar_driver_sensor.getProgress();
                if (seekProgress < 12) {
                    seekbar_driver_sensor.setProgress(0);
                    driver_sensor_value = 0;
                    setGsensor(GsensorValue.Value_lower);
                } else if (seekProgress >= 12 && seekProgress < 37) {
                    seekbar_driver_sensor.setProgress(25);
                    driver_sensor_value = 1;
                    setGsensor(GsensorValue.Value_low);
                } else if (seekProgress >= 37 && seekProgress < 62) {
                    seekbar_driver_sensor.setProgress(50);
                    driver_sensor_value = 2;
                    setGsensor(GsensorValue.Value_mid);
                } else if (seekProgress >= 62 && seekProgress < 87) {
                    seekbar_driver_sensor.setProgress(75);
                    driver_sensor_value = 3;
                    setGsensor(GsensorValue.Value_high);
                } else if (seekProgress >= 87) {
                    seekbar_driver_sensor.setProgress(100);
                    driver_sensor_value = 4;
                    setGsensor(GsensorValue.Value_higher);
                }
            }
        });

        seekbar_parking_sensor = (SeekBar) findViewById(R.id.seekbar_parking_sensor);
        // Same five-step behaviour as the driver bar, but it drives shock_value and sends
        // ShockValue through setShock.
        seekbar_parking_sensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress < 25) {
                    seekbar_parking_sensor.setBackgroundResource(R.mipmap.seekbar_5_1);
                } else if (progress >= 25 && progress < 50) {
                    seekbar_parking_sensor.setBackgroundResource(R.mipmap.seekbar_5_2);
                } else if (progress >= 50 && progress < 75) {
                    seekbar_parking_sensor.setBackgroundResource(R.mipmap.seekbar_5_3);
                } else if (progress >= 75 && progress < 100) {
                    seekbar_parking_sensor.setBackgroundResource(R.mipmap.seekbar_5_4);
                } else if (progress == 100) {
                    seekbar_parking_sensor.setBackgroundResource(R.mipmap.seekbar_5_5);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.playSoundEffect(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Uses the same midpoints as the driver bar. For example, a release at 90 is 87 or
                // more, so the bar moves to 100 and Value_higher is sent.
                int seekProgress = seekbar_parking_sensor.getProgress();
                if (seekProgress < 12) {
                    seekbar_parking_sensor.setProgress(0);
                    shock_value = 0;
                    setShock(ShockValue.Value_lower);
                } else if (seekProgress >= 12 && seekProgress < 37) {
                    seekbar_parking_sensor.setProgress(25);
                    shock_value = 1;
                    setShock(ShockValue.Value_low);
                } else if (seekProgress >= 37 && seekProgress < 62) {
                    seekbar_parking_sensor.setProgress(50);
                    shock_value = 2;
                    setShock(ShockValue.Value_mid);
                } else if (seekProgress >= 62 && seekProgress < 87) {
                    seekbar_parking_sensor.setProgress(75);
                    shock_value = 3;
                    setShock(ShockValue.Value_high);
                } else if (seekProgress >= 87) {
                    seekbar_parking_sensor.setProgress(100);
                    shock_value = 4;
                    setShock(ShockValue.Value_higher);
                }


            }
        });

        seekbar_record_time = (SeekBar) findViewById(R.id.seekbar_record_time);
        // Three-step bar for recording segment length: 0 is 1 minute, 50 is 2 minutes and 100 is 3
        // minutes.
        seekbar_record_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Background bands are 0..49, 50..99 and exactly 100.
                if (progress < 50) {
                    seekbar_record_time.setBackgroundResource(R.mipmap.seekbar_3_1);
                } else if (progress >= 50 && progress < 100) {
                    seekbar_record_time.setBackgroundResource(R.mipmap.seekbar_3_2);
                } else if (progress == 100) {
                    seekbar_record_time.setBackgroundResource(R.mipmap.seekbar_3_3);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps using midpoints 25 and 75. For example, a release at 60 becomes 50 and
                // requests Value_2min, while 75 becomes 100 and requests Value_3min.
                int seekProgress = seekbar_record_time.getProgress();
                if (seekProgress < 25) {
                    seekbar_record_time.setProgress(0);
                    setDuration(DurationValue.Value_1min);
                } else if (seekProgress >= 25 && seekProgress < 75) {
                    seekbar_record_time.setProgress(50);
                    setDuration(DurationValue.Value_2min);
                } else if (seekProgress >= 75) {
                    seekbar_record_time.setProgress(100);
                    setDuration(DurationValue.Value_3min);
                }

            }
        });

    }
    //调用服务器检查升级接口
    private void getRequest(){
        // Fetches a JSON document with AsyncHttpClient. On HTTP 200 it reads its "version" and
        // "path" strings, and a missing key ends up in the JSONException catch.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://updates.example/firmware/cn/version.json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        response.getString("version");
                        response.getString("path");
                    }catch (JSONException e )
                    {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }
    /**
     * Asks the camera to prepare for an upload. The reply in uploadStartLinsener decides whether
     * the FTP thread starts.
     */
    private void setUploadStart()
    {
        NetTaskManager.getInstance().commitTask(Task_uploadStart.class, uploadStartLinsener);
        loading.show();

    }
    /**
     * Entry point of the phone-to-camera upgrade: confirm dialog, then verification code, camera
     * Wi-Fi info, upload start task, FTP upload and upload end task, each step started by the
     * previous step's callback.
     */
    View.OnClickListener phoneUpdateCliackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same gate as the other actions: Value_On only shows a toast, Value_OffLine does
            // nothing, and any other status opens the dialog.
            if (taskFactory.hearStatus == HearStatus.Value_On) {

                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine) {

                CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(SettingActivity.this);
                dialog.setMsgView(true);
                dialog.setTitle(R.string.reminder);
                dialog.setMsgLeftGravity(true);
                dialog.setMessage(R.string.device_upgrade_msg);

                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        phoneUpdataCheckCode();

                    }
                });

                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.create().show();
            }

        }
    };

    /**
     * On a "success" result the file is sent on a background thread. Any other result, a timeout
     * or an error hides the loading dialog and shows a short toast. uploadStart.result must not be
     * null for equals to work.
     */
    TaskRequestListener uploadStartLinsener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_uploadStart uploadStart = (Task_uploadStart) task;
            // A background thread is used because the FTP transfer blocks, and network I/O on the
            // main thread is not allowed on Android.
            if(uploadStart.result.equals("success")){
                new SettingActivity.uploadThread().start();
            }else {
                CustomToast.show(SettingActivity.this, "upload_end fail", Toast.LENGTH_SHORT);
                loading.hide();

            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
            CustomToast.show(SettingActivity.this, "timeout", Toast.LENGTH_SHORT);

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
            CustomToast.show(SettingActivity.this, "RunError", Toast.LENGTH_SHORT);

        }
    };
    /**
     * Ends the upload chain. On "success" it hides the loading dialog and shows the "updating"
     * message. Any other result, a timeout or an error also hides the loading dialog.
     */
    TaskRequestListener uploadEndLinsener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_uploadEnd uploadEnd =(Task_uploadEnd)task;
            Log.i("Task_uploadEnd",uploadEnd.toString());
            if(uploadEnd.result.equals("success")){
                loading.hide();
                CustomToast.show(SettingActivity.this,getString(R.string.updateing), Toast.LENGTH_LONG);
            }else {
                CustomToast.show(SettingActivity.this, "please wait...", Toast.LENGTH_SHORT);
                loading.hide();

            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
            CustomToast.show(SettingActivity.this, "timeout", Toast.LENGTH_SHORT);

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
            CustomToast.show(SettingActivity.this, "RunError", Toast.LENGTH_SHORT);

        }
    };

    /**
     * Runs the blocking FTP transfer off the main thread. Every view change it makes goes through
     * runOnUiThread, because views may only be touched on the main thread.
     */
    class uploadThread extends Thread {
        @Override
        public void run() {
            String path = Constant.DOCUMENT_PHONE_UPGRADE;
            // Takes the first entry of the upgrade directory. An empty result means no file was
            // found, so the thread only hides the loading dialog and shows a toast.
            String fileName = getFileName(path);
            if (fileName.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.hide();
                        CustomToast.show(SettingActivity.this, getString(R.string.no_upgrade_file), Toast.LENGTH_SHORT);
                    }
                });
            }else{
                // The path is built by plain concatenation, so it names the file inside the
                // directory only when the directory constant ends with a separator.
                File file = new File(path + fileName);
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // The host is the part of Constant.IPAddress before the first colon, so
                    // host:port gives host. The file is stored as "upgrade.tar" on port 21 with
                    // the credentials read from the camera's Wi-Fi info.
                    UtilFTPUpload.uploadFile(Constant.IPAddress.split(":")[0], 21, ftp_username, ftp_password, Constant.IPAddress.split(":")[0] + "/", "upgrade.tar", in);
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened, the trace is printed and execution still falls
                    // through to the end step below.
                    e.printStackTrace();
                }
                // The camera checks the MD5 of what it received once the upload has ended.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUploadEnd();
                    }
                });
            }
        }
    }

    /**
     * Looks up the upgrade file again, computes its MD5 with MD5Util.encodeFile, and sends it with
     * Task_uploadEnd. It runs on the main thread, posted from uploadThread.
     */
    public void setUploadEnd(){
        String fullPhoneUpgPath = Constant.DOCUMENT_PHONE_UPGRADE;
        String fileName = getFileName(fullPhoneUpgPath);
        if (fileName.equals("")) {
            loading.hide();
            CustomToast.show(this, getString(R.string.no_upgrade_file), Toast.LENGTH_SHORT);
        }else{
            // Uses the same concatenated path as uploadThread, so the MD5 describes the same first
            // directory entry that was uploaded.
            String MD5 = MD5Util.encodeFile(fullPhoneUpgPath + fileName);
            Log.i("Task_uploadEnd",MD5);
            NetTaskManager.getInstance().commitTask(Task_uploadEnd.class, uploadEndLinsener,MD5);
            loading.show();
        }
    }
    /**
     * Returns the first name listed in the directory at path, or "" when there is none.
     * File.list() returns null for a missing path or a non-directory and guarantees no order, so
     * with several files the choice is not fixed.
     */
    private String getFileName(String path) {
        String fileName = "";
        File f = new File(path);
        if (!f.exists()) {
            File f2 = new File(Constant.DOCUMENT_VIDEO);
            if (!f2.exists()) {

            }
        }
        // The null and length checks cover a missing directory and an empty one, and both leave
        // fileName as "".
        String[] array = f.list();
        if (array != null && array.length > 0) {
            fileName = array[0];
        }
        return fileName;
    }

    /**
     * Reads the Wi-Fi NetworkInfo from ConnectivityManager and reports whether it is connected.
     * getNetworkInfo is deprecated on newer Android levels but still answers here.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    /**
     * Handles the resolution icon, the change-password row and the reset row, all behind the same
     * hearStatus gate as the other actions.
     */
    View.OnClickListener
            clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (taskFactory.hearStatus == HearStatus.Value_On) {
                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine) {
                switch (v.getId()) {
                    case R.id.iv_resolution:
                        // Toggles using the last value read from the camera: 1 (720p) switches to
                        // 1080p, and anything else switches to 720p.
                        if (resolution_value == 1) {
                            setResolution(ResolutionValue.Value_1080p30);
                        } else {
                            setResolution(ResolutionValue.Value_720p30);
                        }
                        break;
                    case R.id.btn_change_password:
                        getWifiInfo();
                        break;
                    case R.id.btn_reset:

                        // Reset asks for confirmation first. Only the positive button calls
                        // setDefault, whose listener then rereads every setting.
                        CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(SettingActivity.this);
                        dialog.setMsgView(true);
                        dialog.setTitle(R.string.reminder);
                        dialog.setMessage(R.string.isreturn);

                        dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                setDefault();
                            }
                        });

                        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        dialog.create().show();
                        break;
                }
            }
        }
    };

    /**
     * Maps slider index 0, 1 and 2 to 1, 2 and 3 minute segments, behind the hearStatus gate.
     * Other indexes send nothing.
     */
    RangeSliderView.OnSlideListener recordSlideListener = new RangeSliderView.OnSlideListener() {
        @Override
        public void onSlide(int index) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {
                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine){
                if (index == 0) {
                    setDuration(DurationValue.Value_1min);
                } else if (index == 1) {
                    setDuration(DurationValue.Value_2min);
                } else if (index == 2) {
                    setDuration(DurationValue.Value_3min);
                }
            }
        }
    };

    /**
     * Maps slider index 0..4 to shock_value and the matching ShockValue. An index outside 0..4
     * changes nothing.
     */
    RangeSliderView.OnSlideListener shockSlideListener = new RangeSliderView.OnSlideListener() {
        @Override
        public void onSlide(int index) {
            if (index == 0) {
                shock_value = 0;
                setShock(ShockValue.Value_lower);
            } else if (index == 1) {
                shock_value = 1;
                setShock(ShockValue.Value_low);
            } else if (index == 2) {
                shock_value = 2;
                setShock(ShockValue.Value_mid);
            } else if (index == 3) {
                shock_value = 3;
                setShock(ShockValue.Value_high);
            } else if (index == 4) {
                shock_value = 4;
                setShock(ShockValue.Value_higher);
            }
        }
    };

    /**
     * Maps slider index 0..4 to driver_sensor_value and the matching GsensorValue, in the same
     * order as the driver seek bar.
     */
    RangeSliderView.OnSlideListener onSlideListener = new RangeSliderView.OnSlideListener() {
        @Override
        public void onSlide(int index) {
            if (index == 0) {
                driver_sensor_value = 0;
                setGsensor(GsensorValue.Value_lower);
            } else if (index == 1) {
                driver_sensor_value = 1;
                setGsensor(GsensorValue.Value_low);
            } else if (index == 2) {
                driver_sensor_value = 2;
                setGsensor(GsensorValue.Value_mid);
            } else if (index == 3) {
                driver_sensor_value = 3;
                setGsensor(GsensorValue.Value_high);
            } else if (index == 4) {
                driver_sensor_value = 4;
                setGsensor(GsensorValue.Value_higher);
            }
        }
    };


    /**
     * Makes exactly one of the five driver-sensor labels visible for index 0..4 and hides the
     * other four. Any other index leaves every label as it was.
     */
    public void setGsenorText(int index) {
        if (index == 0) {
            findViewById(R.id.driver_sensor_one).setVisibility(View.VISIBLE);
            findViewById(R.id.driver_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_five).setVisibility(View.INVISIBLE);

        } else if (index == 1) {
            findViewById(R.id.driver_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_two).setVisibility(View.VISIBLE);
            findViewById(R.id.driver_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_five).setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            findViewById(R.id.driver_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_three).setVisibility(View.VISIBLE);
            findViewById(R.id.driver_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_five).setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            findViewById(R.id.driver_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_four).setVisibility(View.VISIBLE);
            findViewById(R.id.driver_sensor_five).setVisibility(View.INVISIBLE);
        } else if (index == 4) {
            findViewById(R.id.driver_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.driver_sensor_five).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setGsenorText but for the five parking-sensor labels, keyed by shock_value.
     */
    public void setShockText(int index) {
        if (index == 0) {
            findViewById(R.id.parking_sensor_one).setVisibility(View.VISIBLE);
            findViewById(R.id.parking_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_five).setVisibility(View.INVISIBLE);

        } else if (index == 1) {
            findViewById(R.id.parking_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_two).setVisibility(View.VISIBLE);
            findViewById(R.id.parking_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_five).setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            findViewById(R.id.parking_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_three).setVisibility(View.VISIBLE);
            findViewById(R.id.parking_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_five).setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            findViewById(R.id.parking_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_four).setVisibility(View.VISIBLE);
            findViewById(R.id.parking_sensor_five).setVisibility(View.INVISIBLE);
        } else if (index == 4) {
            findViewById(R.id.parking_sensor_one).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_two).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_three).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_four).setVisibility(View.INVISIBLE);
            findViewById(R.id.parking_sensor_five).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Key-tone changes write a phone system setting, while silent-mode changes send a camera
     * volume. CompoundButton fires this only when the checked state actually changes, including
     * changes made by setChecked in code.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.tbtn_keytone_switch:

                    // Writing Settings.System needs the WRITE_SETTINGS permission, so this works
                    // only where the app holds it.
                    if (isChecked) {
                        keystone_value = 1;
                        setSysKeytone(keystone_value);
                    } else {
                        keystone_value = 0;
                        setSysKeytone(keystone_value);
                    }
                    break;
                case R.id.tbtn_setting_slient:
                    // Checked (silent) sends 0 and unchecked sends 100. When a camera read flips
                    // the toggle, this listener resends that same value.
                    if (isChecked) {
                        setVolume(0);
                    } else {
                        setVolume(100);
                    }

                    break;
            }


        }
    };

    /**
     * Reads the system touch-sound flag, with 0 when it is missing, and sets the toggle to match.
     * Going from unchecked to checked also fires setSysKeytone with the value just read.
     */
    private void getSysKeytone() {
        keystone_value = Settings.System.getInt(getContentResolver(), "sound_effects_enabled", 0);
        if (keystone_value == 0) {
            tbtn_keytone_switch.setChecked(false);
        } else {
            tbtn_keytone_switch.setChecked(true);
        }

    }

    /**
     * Writes 0 or 1 to the system "sound_effects_enabled" entry.
     */
    private void setSysKeytone(int keytone) {
        Settings.System.putInt(getContentResolver(), "sound_effects_enabled", keytone);

    }
    /**
     * Asks the camera for its volume. The reply sets the silent toggle.
     */
    private void getVolume() {

        NetTaskManager.getInstance().commitTask(Task_getVolume.class, volumeRequesTaskListener);
    }

    /**
     * Volume 0 checks the silent toggle and any other value unchecks it. A timeout or error leaves
     * the toggle and the loading dialog unchanged.
     */
    private TaskRequestListener volumeRequesTaskListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getVolume volumeTask = (Task_getVolume) task;
            if (volumeTask.volumeValue == 0) {
                tbtn_setting_slient.setChecked(true);

            } else {
                tbtn_setting_slient.setChecked(false);
            }
            if (loading.isShowing()) {
                loading.hide();
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };

    /**
     * Sends the volume with a listener chosen by value (0 goes to the off listener, anything else
     * to the on listener), then commits a volume read right away without waiting for the set's
     * reply.
     */
    private void setVolume(int value) {
        if (value == 0) {

            NetTaskManager.getInstance().commitTask(Task_setVolume.class, volumeSetOffTaskListener, value);
        } else {

            NetTaskManager.getInstance().commitTask(Task_setVolume.class, volumeSetOnTaskListener, value);
        }
        getVolume();

    }

    /**
     * Used for non-zero volumes: unchecks the silent toggle and hides the loading dialog on
     * success. A timeout or error only hides the loading dialog.
     */
    private TaskRequestListener volumeSetOnTaskListener =new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            tbtn_setting_slient.setChecked(false);
            loading.hide();

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Used for volume 0: hides the loading dialog and checks the silent toggle on success. A
     * timeout or error only hides the loading dialog.
     */
    private TaskRequestListener volumeSetOffTaskListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
            tbtn_setting_slient.setChecked(true);
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Shows the loading dialog, sends the shock level, then commits a read straight after. The
     * read's listener moves the bar and label to whatever the camera reports.
     */
    private void setShock(ShockValue shockValue) {
        loading.show();
        NetTaskManager.getInstance().commitTask(Task_setShock.class, shockSetLinstener, shockValue);
        getShock();
    }

    /**
     * Reads the parking shock level back into the seek bar and labels.
     */
    private void getShock() {
        NetTaskManager.getInstance().commitTask(Task_getShock.class, shockRequestLinstener);
    }

    /**
     * Only hides the loading dialog. The bar and label are updated by the read that setShock
     * commits.
     */
    private TaskRequestListener shockSetLinstener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Maps the reported ShockValue to a step: lower 0, low 25, mid 50, high 75, higher 100. For
     * example, Value_high sets shock_value to 3 and the bar to 75. An unmatched value keeps the
     * previous shock_value.
     */
    private TaskRequestListener shockRequestLinstener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getShock shockTask = (Task_getShock) task;
            if (shockTask.shockValue == ShockValue.Value_lower) {
                shock_value = 0;
                seekbar_parking_sensor.setProgress(0);
            } else if (shockTask.shockValue == ShockValue.Value_low) {
                shock_value = 1;
                seekbar_parking_sensor.setProgress(25);
            } else if (shockTask.shockValue == ShockValue.Value_mid) {
                shock_value = 2;
                seekbar_parking_sensor.setProgress(50);
            } else if (shockTask.shockValue == ShockValue.Value_high) {
                shock_value = 3;
                seekbar_parking_sensor.setProgress(75);
            } else if (shockTask.shockValue == ShockValue.Value_higher) {
                shock_value = 4;
                seekbar_parking_sensor.setProgress(100);
            }
            // setProgress here also fires onProgressChanged, which refreshes the background band,
            // but not onStopTrackingTouch, so nothing is sent back to the camera.
            setShockText(shock_value);
            if (loading.isShowing()) {
                loading.hide();
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };

    /**
     * Same pattern as setShock for the driving G-sensor: show loading, send the level, then commit
     * a read straight away.
     */
    private void setGsensor(GsensorValue gsensorValue) {
        loading.show();
        NetTaskManager.getInstance().commitTask(Task_setGsensor.class, gsensorSetListener, gsensorValue);
        getGsensor();
    }

    private void getGsensor() {

        NetTaskManager.getInstance().commitTask(Task_getGsensor.class, gsensorRequestListener);
    }

    /**
     * Hides the loading dialog only if it is showing. The bar is refreshed by the read that
     * follows.
     */
    private TaskRequestListener gsensorSetListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            if (loading.isShowing()) {
                loading.hide();
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Maps GsensorValue to a step and bar position: lower 0/0, low 1/25, mid 2/50, high 3/75,
     * higher 4/100. Then the matching label is shown. An unmatched value keeps the old
     * driver_sensor_value.
     */
    private TaskRequestListener gsensorRequestListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getGsensor gsensorTask = (Task_getGsensor) task;
            if (gsensorTask.gsensorValue == GsensorValue.Value_low) {
                driver_sensor_value = 1;
                seekbar_driver_sensor.setProgress(25);
            } else if (gsensorTask.gsensorValue == GsensorValue.Value_mid) {
                driver_sensor_value = 2;
                seekbar_driver_sensor.setProgress(50);
            } else if (gsensorTask.gsensorValue == GsensorValue.Value_high) {
                driver_sensor_value = 3;
                seekbar_driver_sensor.setProgress(75);
            } else if (gsensorTask.gsensorValue == GsensorValue.Value_higher) {
                driver_sensor_value = 4;
                seekbar_driver_sensor.setProgress(100);
            } else if (gsensorTask.gsensorValue == GsensorValue.Value_lower) {
                driver_sensor_value = 0;
                seekbar_driver_sensor.setProgress(0);
            }
            setGsenorText(driver_sensor_value);
            if (loading.isShowing()) {
                loading.hide();
            }

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };

    /**
     * Commits every read used by this screen. The replies arrive through separate listeners, and
     * any of them may be the one that hides the loading dialog.
     */
    private void initData() {

        // -1 tells updateTime to use the phone clock, so btn_date has a value until the camera
        // time arrives.
        updateTime(-1);
        getVolume();
        getMotion();
        getGsensor();
        getDuration();
        getTime();
        getResolution();
        getSysKeytone();
        getShock();
    }

    /**
     * Opens the SSID/password editor after the hearStatus gate.
     */
    private View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (taskFactory.hearStatus == HearStatus.Value_On) {
                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine){
                getWifiInfo();
            }
        }
    };

    /**
     * Reads the camera Wi-Fi info only to get FTP credentials for the phone upgrade upload, not to
     * show the editor.
     */
    private void getWifiInfoOnly() {
        NetTaskManager.getInstance().commitTask(Task_getWifiInfo.class, getWifiInfoOnlyListener);
    }

    /**
     * Copies SSID and password into the FTP credential fields and then starts the upload. The
     * order matters, because uploadThread reads these fields later. A timeout or error ends the
     * chain by hiding the loading dialog.
     */
    TaskRequestListener getWifiInfoOnlyListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getWifiInfo wifiInfoTask = (Task_getWifiInfo) task;
            ftp_username = wifiInfoTask.SSID;
            ftp_password = wifiInfoTask.password;
            setUploadStart();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Reads the camera Wi-Fi info and opens the editor dialog filled with it.
     */
    private void getWifiInfo() {
        NetTaskManager.getInstance().commitTask(Task_getWifiInfo.class, getWifiInfoListener);
    }

    /**
     * Inflates dialog_ssid_pwd, fills the SSID and password views with the camera's values, keeps
     * the views in fields for wifiPositiveListener, and shows the dialog through BaseDialog. A
     * timeout or error shows nothing.
     */
    TaskRequestListener getWifiInfoListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getWifiInfo wifiInfoTask = (Task_getWifiInfo) task;
            String ssid = wifiInfoTask.SSID;
            String pwd = wifiInfoTask.password;


            BaseDialog dialog = new BaseDialog(mContext);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_ssid_pwd, null);
            dialog_editText_ssid = (TextView) view.findViewById(R.id.tv_ssid);
            dialog_editText_pwd = (EditText) view.findViewById(R.id.et_password);
            dialog_editText_ssid.setText(ssid);
            dialog_editText_pwd.setText(pwd);
            dialog.createDialogText(getResources().getString(R.string.ssidAndPassword), view, getResources().getString(R.string.cancel), null, getResources().getString(R.string.confirm), wifiPositiveListener);
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };


    /**
     * Validates the SSID and then the password. Because of &&, checkPWD runs only when the SSID
     * passes, so at most one toast appears.
     */
    DialogInterface.OnClickListener wifiPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loading.show();
            String ssid = dialog_editText_ssid.getText().toString();
            Log.d(TAG, ssid);
            String pwd = dialog_editText_pwd.getText().toString();
            if (checkSSID(ssid) && checkPWD(pwd)) {
                setWifiInfo(ssid, pwd);
            } else {
                loading.hide();
                // On invalid input the loading dialog is hidden and the camera's current values
                // are fetched again, which reopens the editor and drops what the user typed.
                getWifiInfo();
            }
        }
    };
    /**
     * The SSID must be non-empty, 8 to 30 characters, made only of letters, digits, '_' or '-',
     * and start with SSID_PRE. Each failure shows its own toast. For example, "P_ONE_a" fails on
     * length (7) and "P_ONE_ab" passes.
     */
    private boolean checkSSID(String ssid) {
        if (ssid == null || ssid.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.ssidNull), Toast.LENGTH_LONG);
            return false;
        } else if (ssid.length() < 8) {
            CustomToast.show(this, getResources().getString(R.string.ssidLength), Toast.LENGTH_LONG);
            return false;
        } else if (ssid.length() > 30) {
            CustomToast.show(this, getResources().getString(R.string.ssidLengthLong), Toast.LENGTH_LONG);
            return false;
        } else if (!ssid.matches("[0-9A-Za-z_-]*")) {
            CustomToast.show(this, getResources().getString(R.string.ssidSet), Toast.LENGTH_LONG);
            return false;
        } else if (!ssid.substring(0, SSID_PRE.length()).equals(SSID_PRE)) {
            CustomToast.show(this, SSID_PRE + getResources().getString(R.string.ssidPre), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }
    /**
     * Same length and character rules as checkSSID, without the prefix rule.
     */
    private boolean checkPWD(String pwd) {
        if (pwd == null || pwd.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.pwdNull), Toast.LENGTH_LONG);
            return false;
        } else if (pwd.length() < 8) {
            CustomToast.show(this, getResources().getString(R.string.pwdLength), Toast.LENGTH_LONG);
            return false;
        } else if (pwd.length() > 30) {
            CustomToast.show(this, getResources().getString(R.string.pwdLengthLong), Toast.LENGTH_LONG);
            return false;
        } else if (!pwd.matches("[0-9A-Za-z_-]*")) {
            CustomToast.show(this, getResources().getString(R.string.password_setting), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Sends the new credentials with Value_set and keeps them for a later wifiReboot.
     */
    private void setWifiInfo(String ssid, String pwd) {
        NetTaskManager.getInstance().commitTask(Task_setWifiInfo.class, setWifiInfoListener, ssid, pwd, WiFiRebootValue.Value_set);
        ssid_new = ssid;
        pwd_new = pwd;
    }
    /**
     * After the credentials are stored, asks whether to restart the camera Wi-Fi now. Only the
     * confirm button calls wifiReboot.
     */
    private TaskRequestListener setWifiInfoListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
            CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(SettingActivity.this);
            dialog.setMsgView(true);
            dialog.setTitle(R.string.reminder);
            dialog.setMessage(R.string.wifi_reboot);

            dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    wifiReboot();
                }
            });

            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            dialog.create().show();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };


    /**
     * Calls wifiReboot when clicked. It does the same job as the confirm button built in
     * setWifiInfoListener.
     */
    private DialogInterface.OnClickListener wifiRebootPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            wifiReboot();
        }
    };

    /**
     * Sends the saved credentials again with Value_setAndReboot, marks the heartbeat Off, and
     * removes the network the phone is on, so the phone does not hold on to the old camera SSID.
     */
    private void wifiReboot() {

        NetTaskManager.getInstance().commitTask(Task_setWifiInfo.class, wifiRebootListener, ssid_new, pwd_new, WiFiRebootValue.Value_setAndReboot);

        // Setting the status to Off makes the hearStatus gates accept requests again instead of
        // showing the "emergency in progress" toast.
        HeartManager.getInstance().updateHearStatus(HearStatus.Value_Off);

        // getConnectionInfo describes the currently joined network. Its id is what removeNetwork
        // needs.
        wifiInfo = mWifiManager.getConnectionInfo();
        int networkId = wifiInfo.getNetworkId();
        mWifiManager.removeNetwork(networkId);
        mWifiManager.saveConfiguration();
    }

    private TaskRequestListener wifiRebootListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            CustomToast.show(mContext, getResources().getString(R.string.wifi_rebooting), Toast.LENGTH_SHORT);
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };
    /**
     * Shows the loading dialog and sets the camera volume: the "on" button sends 100 and the other
     * button sends 0.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loading.show();

            // Tells the buttons apart by comparing the clicked view with the view found by id. Any
            // view other than setting_record_on counts as "off".
            if (v.equals(findViewById(R.id.setting_record_on))) {

                setVolume(100);

            } else {

                setVolume(0);
            }
        }
    };
    /**
     * The "on" button enables motion detection and any other sender disables it.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(findViewById(R.id.setting_move_on))) {

                setMotion(true);

            } else {
                setMotion(false);
            }
        }
    };
    /**
     * The "on" button enables GPS and any other sender disables it.
     */
    private View.OnClickListener gpsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.equals(findViewById(R.id.setting_gps_on))) {

                setGPS(true);

            } else {

                setGPS(false);
            }

        }
    };

    /**
     * High and mid are matched by id, and every other sender counts as low. Another read is
     * committed after the one setGsensor already commits.
     */
    private View.OnClickListener sensorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(findViewById(R.id.setting_sensor_high))) {
                setGsensor(GsensorValue.Value_high);
            } else  if (v.equals(findViewById(R.id.setting_sensor_mid))) {
                setGsensor(GsensorValue.Value_mid);
            }else {
                setGsensor(GsensorValue.Value_low);
            }
            getGsensor();
        }
    };
    /**
     * Sends 3, 2 or 1 minute segments. Any sender other than the 3- and 2-minute buttons counts as
     * 1 minute.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {
                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine) {

                if (v.equals(findViewById(R.id.setting_time_3))) {

                    setDuration(DurationValue.Value_3min);
                } else if (v.equals(findViewById(R.id.setting_time_2))) {
                    setDuration(DurationValue.Value_2min);
                } else {
                    setDuration(DurationValue.Value_1min);
                }
            }
        }
    };
    /**
     * Unlike most actions, this blocks only Value_On. The date and time pickers still open when
     * the camera is offline.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {

                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else {

                dialogDate();
            }

        }
    };
    /**
     * 日期设置
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // DatePicker months are 0-based, so 1 is added before the month is stored. The
                // flag makes sure only the first delivery for this dialog moves on to the time
                // picker.
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int month, int day) {
                    if (isDateDoubleSet) {
                        mYear = year;
                        mMonth = month + 1;
                        mDay = day;
                        dialogTime();
                        isDateDoubleSet = false;
                    }
                }
            };
    /**
     * 时间设置
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Builds a local date-time string from the chosen fields and parses it to epoch
                // seconds in the phone's default time zone, then sends that to the camera.
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    mHour = hour;
                    mMinute = minute;

                    Date curData = new Date(System.currentTimeMillis());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(curData);
                    // Uses the phone's current second plus one, wrapping 59 to 0. For example, at
                    // second 58 the string gets "59", and at second 59 it gets "00".
                    int sec = calendar.get(Calendar.SECOND);
                    String second;
                    if (sec < 59) {
                        sec = sec + 1;
                    } else {
                        sec = 0;
                    }
                    second = String.format("%02d", sec);

                    // Fields are not zero-padded. Hour 9 and minute 7 give "9:7:", which
                    // SimpleDateFormat still parses for HH and mm, because numeric fields accept
                    // fewer digits.
                    String strTime = mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute + ":" + second;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = sdf.parse(strTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // getTime() is in milliseconds, so dividing by 1000 gives the seconds that
                    // Task_setTime takes.
                    long lTime = date.getTime() / 1000;
                    setTime(lTime);
                    Log.d(TAG, "time:" + lTime);

                }
            };

    /**
     * Sends epoch seconds to the camera.
     */
    private void setTime(long time) {
        NetTaskManager.getInstance().commitTask(Task_setTime.class, setTimeListener, time);

    }
    /**
     * On success shows a toast and relabels btn_date from the picker fields. A timeout or error
     * does nothing.
     */
    private TaskRequestListener setTimeListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            CustomToast.show(mContext, getResources().getString(R.string.set_succeed), Toast.LENGTH_SHORT);
            // The label is built without padding, so 09:07 shows as "9:7", unlike the padded
            // format that updateTime uses.
            btn_date.setText(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute);

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };

    /**
     * The "on" button enables emergency recording and any other sender disables it. The reply
     * triggers a read that repaints both buttons.
     */
    private View.OnClickListener emergencyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(findViewById(R.id.setting_video_on))) {
                setEmergency(true);
            } else {
                setEmergency(false);
            }
        }
    };

    /**
     * The "on" button selects 50 Hz and any other sender selects 60 Hz.
     */
    private View.OnClickListener antiflickerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(findViewById(R.id.setting_shake_on))) {
                setAntiflicker(AntiflickerValue.Value_50Hz);
            } else {
                setAntiflicker(AntiflickerValue.Value_60Hz);
            }
        }
    };

    /**
     * Shows the loading dialog and sends 1080p for the 1080 button, or 720p for any other sender.
     */
    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {

                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine) {
                loading.show();
                if (v.equals(findViewById(R.id.setting_resolution_1080))) {
                    setResolution(ResolutionValue.Value_1080p30);
                } else {
                    setResolution(ResolutionValue.Value_720p30);
                }
            }

        }
    };

    /**
     * Opens a BaseDialog asking whether to restore defaults. Confirming calls setDefault through
     * dataPositiveListener.
     */
    private View.OnClickListener dataClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {

                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine) {

                BaseDialog dialog = new BaseDialog(mContext);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_layout, null);
                dialog_textView = (TextView) view.findViewById(R.id.dialog_textView);
                dialog_textView.setText("\n\t" + getResources().getString(R.string.isreturn));
                dialog.createDialogText(getResources().getString(R.string.reminder), view, getResources().getString(R.string.cancel), null, getResources().getString(R.string.confirm), dataPositiveListener);


            }


        }
    };
    /**
     * Sends Task_default. Its listener rereads all settings.
     */
    private DialogInterface.OnClickListener dataPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            setDefault();
        }

    };
    /**
     * 格式化sd卡
     */
    private View.OnClickListener sdFormatClickListener = new View.OnClickListener() {

        // Formatting needs explicit confirmation. The positive button shows loading and a
        // "formatting" toast, then sends Task_formatStorage.
        @Override
        public void onClick(View v) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {

                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine) {

                CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(SettingActivity.this);
                dialog.setMsgView(true);
                dialog.setTitle(R.string.reminder);
                dialog.setMessage(R.string.sure_formating);

                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        loading.show();
                        CustomToast.show(mContext, getResources().getString(R.string.formating), Toast.LENGTH_SHORT);
                        setForMat();
                    }
                });

                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.create().show();
            }

        }
    };
    /**
     * Does the same work as the confirm button in sdFormatClickListener: show loading, toast, send
     * the format task.
     */
    private DialogInterface.OnClickListener formatPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loading.show();
            CustomToast.show(mContext, getResources().getString(R.string.formating), Toast.LENGTH_SHORT);
            setForMat();
        }
    };
    /**
     * sd卡的升级
     */
    private View.OnClickListener sdUpdataClickListener = new View.OnClickListener() {

        // Camera-side upgrade, separate from the phone upload: confirm, then verification code,
        // then ask the camera whether an upgrade file is present.
        @Override
        public void onClick(View v) {

            if (taskFactory.hearStatus == HearStatus.Value_On) {

                CustomToast.show(mContext, getResources().getString(R.string.setting_emergencying), Toast.LENGTH_LONG);
            } else if(taskFactory.hearStatus!= HearStatus.Value_OffLine){
                CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(SettingActivity.this);
                dialog.setMsgView(true);
                dialog.setTitle(R.string.reminder);
                dialog.setMsgLeftGravity(true);
                dialog.setMessage(R.string.device_upgrade_msg);

                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        sdUpdataCheckCode();


                    }
                });

                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.create().show();
            }
        }
    };
    /**
     * Opens the verification-code dialog for the camera-side upgrade.
     */
    private DialogInterface.OnClickListener updatePositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sdUpdataCheckCode();

        }
    };

    /**
     * Shows loading and requests version information. getVersionListener builds the dialog.
     */
    private View.OnClickListener informationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loading.show();
            getVersion();
        }
    };



    /**
     * Sends the format task. Every outcome only hides the loading dialog.
     */
    private void setForMat() {
        NetTaskManager.getInstance().commitTask(Task_formatStorage.class, setForMatListener);
    }
    private TaskRequestListener setForMatListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Opens the date picker at today's date. The flag is set after show(), which works because
     * onDateSet can arrive only on a later user action.
     */
    private void dialogDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(mContext, mDateSetListener,
                year, month, day).show();
        isDateDoubleSet = true;
    }

    /**
     * Opens a 24-hour time picker at the current time. mTimeSetListener sends the result.
     */
    private void dialogTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        new TimePickerDialog(mContext, mTimeSetListener, hour,
                minute, true).show();
    }

    /**
     * Asks for a verification code before the phone upload. A wrong code only shows a toast. The
     * right code shows loading and fetches the camera Wi-Fi info used as FTP credentials.
     */
    private void phoneUpdataCheckCode() {
        final BaseDialog dialog = new BaseDialog(mContext);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_adupdate_verification, null);
        final EditText et_verification_code = (EditText) view.findViewById(R.id.et_verification_code);
        dialog.createDialogText(getResources().getString(R.string.auth_code_reminder), view, getResources().getString(R.string.cancel), null, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        code = et_verification_code.getText().toString().trim();

                        // The entry is trimmed, so leading or trailing spaces do not affect the
                        // match with the fixed literal.
                        if (code.equals("AUTH_CODE_PLACEHOLDER")) {
                            loading.show();
                            getWifiInfoOnly();
                        } else {
                            CustomToast.show(SettingActivity.this, getResources().getString(R.string.auth_code_wrong), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Same code check as phoneUpdataCheckCode. On a match it starts the camera-side upgrade check
     * instead of the upload.
     */
    private void sdUpdataCheckCode() {
        final BaseDialog dialog = new BaseDialog(mContext);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_adupdate_verification, null);
        final EditText et_verification_code = (EditText) view.findViewById(R.id.et_verification_code);
        dialog.createDialogText(getResources().getString(R.string.auth_code_reminder), view, getResources().getString(R.string.cancel), null, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        code = et_verification_code.getText().toString().trim();
                        if (code.equals("AUTH_CODE_PLACEHOLDER")) {
                            loading.show();
                            setUpgrade();
                        } else {
                            CustomToast.show(SettingActivity.this, getResources().getString(R.string.auth_code_wrong), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    /**
     * Begins the camera-side upgrade by checking for an upgrade file first.
     */
    private void setUpgrade() {
        getUpgrade();
    }

    private void getUpgrade() {
        NetTaskManager.getInstance().commitTask(Task_getUpgrade.class, getUpgradeListener);
    }
    /**
     * Only the result "yes" goes on to send Task_upgrade. Any other result hides loading and
     * reports no upgrade file. A timeout or error leaves the loading dialog shown.
     */
    private TaskRequestListener getUpgradeListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getUpgrade task_getUpgrade = (Task_getUpgrade) task;
            if (task_getUpgrade.result.equals("yes")) {

                NetTaskManager.getInstance().commitTask(Task_upgrade.class, setUpgradeListener);
            } else {
                loading.hide();
                CustomToast.show(SettingActivity.this, getString(R.string.no_upgrade_file), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };


    /**
     * Shows "updating" and hides loading after the upgrade command. A timeout or error only hides
     * loading.
     */
    private TaskRequestListener setUpgradeListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            CustomToast.show(SettingActivity.this, getResources().getString(R.string.updateing), Toast.LENGTH_SHORT);
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Requests hardware and software versions and dates from the camera.
     */
    private void getVersion() {
        NetTaskManager.getInstance().commitTask(Task_getVersion.class, getVersionListener);
    }
    /**
     * Builds a multi-line text: the app version from getVersionName, then the camera's hardware
     * and software versions and dates, each on a new tab-indented line.
     */
    private TaskRequestListener getVersionListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
            Task_getVersion taskVersion = (Task_getVersion) task;
            String text = "\n\t" + getResources().getString(R.string.app_version) + getVersionName() + getResources().getText(R.string.Appdate);
            text += "\n\t" + getResources().getString(R.string.hardware_version) + taskVersion.hardwareVersion;
            text += "\n\t" + getResources().getString(R.string.hardware_date) + taskVersion.hardwareVersionDate;
            text += "\n\t" + getResources().getString(R.string.software_version) + taskVersion.softwareVersion;
            text += "\n\t" + getResources().getString(R.string.software_date) + taskVersion.softwareVersionDate;

//判断Pone本地版本
            String local_version = taskVersion.softwareVersion + "";
            // Takes the last dot-separated part as a number. For example, "1.2.35" gives 35 and
            // shows the dialog, while "1.2.32" gives 32 and shows the "too low" toast. A
            // non-numeric last part makes Integer.parseInt throw NumberFormatException.
            String[] version = local_version.split("\\.");
            local_recorder_version = Integer.parseInt(version[version.length - 1]);
            if (local_recorder_version < 33) {
                CustomToast.show(SettingActivity.this,getResources().getString(R.string.software_to_low_32),Toast.LENGTH_LONG);
            }else {

                CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(SettingActivity.this);
                dialog.setMsgView(true);
                dialog.setMsgLeftGravity(true);
                dialog.setTitle(R.string.version);
                dialog.setMessage(text);

                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // The negative button gets a null label. What that shows depends on
                // CustomAlertDialog.
                dialog.setNegativeButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.create().show();

            }

        }

        // Timeout and error each show their own toast and hide loading.
        @Override
        public void onTaskRunTimeout(TaskBase task) {
            CustomToast.show(SettingActivity.this, getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT);
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            CustomToast.show(SettingActivity.this, getResources().getString(R.string.version_fail), Toast.LENGTH_SHORT);
            loading.hide();
        }
    };


    /**
     * Paints the record on/off button pair from the camera volume: 0 highlights "off" and any
     * other value highlights "on". The loading dialog is hidden if it is showing.
     */
    private TaskRequestListener volumeRequesListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            Task_getVolume volumeTask = (Task_getVolume) task;
            if (volumeTask.volumeValue == 0) {
                btn_record_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
                btn_record_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);


            } else {

                btn_record_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
                btn_record_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            }
            if (loading.isShowing()) {
                loading.hide();
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };

    /**
     * Highlights "on" and dims "off", then hides loading. A timeout or error only hides loading.
     */
    private TaskRequestListener volumeSetOnListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            btn_record_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
            btn_record_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }


    };
    /**
     * Highlights "off" and dims "on" after hiding loading. A timeout or error only hides loading.
     */
    private TaskRequestListener volumeSetOffListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
            btn_record_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
            btn_record_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };


    /**
     * Reads motion detection state into the move on/off buttons.
     */
    private void getMotion() {
        NetTaskManager.getInstance().commitTask(Task_getMotion.class, motionRequestListener);


    }
    /**
     * true highlights "on" and false highlights "off". The loading dialog is hidden if it is
     * showing. An error is only logged.
     */
    private TaskRequestListener motionRequestListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            Task_getMotion MotionTask = (Task_getMotion) task;
            if (MotionTask.isMotionEnable) {

                btn_move_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
                btn_move_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            } else {

                btn_move_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
                btn_move_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
            }
            if (loading.isShowing()) {
                loading.hide();
            }

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };

    /**
     * Shows loading, sends the flag with the on or off listener, then commits a read that repaints
     * the buttons from the camera's own answer.
     */
    private void setMotion(boolean enable) {
        loading.show();

        if (enable) {

            NetTaskManager.getInstance().commitTask(Task_setMotion.class, motionSetOnListener, enable);

        } else {
            NetTaskManager.getInstance().commitTask(Task_setMotion.class, motionSetOffListener, enable);

        }
        getMotion();
    }
    /**
     * Paints motion "on" as selected and hides loading. A timeout or error only hides loading.
     */
    private TaskRequestListener motionSetOnListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            btn_move_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
            btn_move_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Paints motion "off" as selected and hides loading. A timeout or error only hides loading.
     */
    private TaskRequestListener motionSetOffListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            btn_move_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
            btn_move_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Reads GPS state into the GPS on/off buttons.
     */
    private void getGPS() {

        NetTaskManager.getInstance().commitTask(Task_getGPS.class, gpsRequestListener);

    }
    /**
     * true highlights "on" and false highlights "off". It does not touch the loading dialog.
     */
    private TaskRequestListener gpsRequestListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            Task_getGPS gpsTask = (Task_getGPS) task;
            if (gpsTask.isGPSEnable) {

                btn_gps_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
                btn_gps_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            } else {
                btn_gps_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
                btn_gps_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
            }

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };

    /**
     * Shows loading and sends the GPS flag. Unlike setMotion, no read follows, so the buttons
     * reflect only the set listener.
     */
    private void setGPS(boolean enable) {
        loading.show();
        if (enable) {
            NetTaskManager.getInstance().commitTask(Task_setGPS.class, gpsSetOnListener, enable);
        } else {
            NetTaskManager.getInstance().commitTask(Task_setGPS.class, gpsSetOffListener, enable);
        }

    }
    /**
     * Paints GPS "on" as selected and hides loading. A timeout or error only hides loading.
     */
    private TaskRequestListener gpsSetOnListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            btn_gps_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
            btn_gps_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Paints GPS "off" as selected and hides loading. A timeout or error only hides loading.
     */
    private TaskRequestListener gpsSetOffListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            btn_gps_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
            btn_gps_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

/**
 * Highlights the low button of the three-button sensor row and dims the other two. The mid and
 * high listeners below follow the same pattern.
 */
private TaskRequestListener gsensorSetLowListener= new TaskRequestListener() {
    @Override
    public void onTaskRunFinished(TaskBase task) {

        btn_sensor_low.setBackgroundResource(R.mipmap.install_btn_highlight_3);
        btn_sensor_mid.setBackgroundResource(R.mipmap.install_btn_normal_3_1);
        btn_sensor_high.setBackgroundResource(R.mipmap.install_btn_normal_3_2);
        loading.hide();

    }

    @Override
    public void onTaskRunTimeout(TaskBase task) {
        loading.hide();
    }

    @Override
    public void onTaskRunError(TaskBase task) {
        loading.hide();
    }
};
private TaskRequestListener gsensorSetMidListener=new TaskRequestListener() {
    @Override
    public void onTaskRunFinished(TaskBase task) {

        btn_sensor_low.setBackgroundResource(R.mipmap.install_btn_normal_3);
        btn_sensor_mid.setBackgroundResource(R.mipmap.install_btn_highlight_3_1);
        btn_sensor_high.setBackgroundResource(R.mipmap.install_btn_normal_3_2);
        loading.hide();

    }

    @Override
    public void onTaskRunTimeout(TaskBase task) {
        loading.hide();
    }

    @Override
    public void onTaskRunError(TaskBase task) {
        loading.hide();
    }
};
private TaskRequestListener gsensorSetHighListener=new TaskRequestListener() {
    @Override
    public void onTaskRunFinished(TaskBase task) {

        btn_sensor_low.setBackgroundResource(R.mipmap.install_btn_normal_3);
        btn_sensor_mid.setBackgroundResource(R.mipmap.install_btn_normal_3_1);
        btn_sensor_high.setBackgroundResource(R.mipmap.install_btn_highlight_3_2);
        loading.hide();

    }

    @Override
    public void onTaskRunTimeout(TaskBase task) {
        loading.hide();
    }

    @Override
    public void onTaskRunError(TaskBase task) {
        loading.hide();
    }
};
    /**
     * Reads segment length into the record-time bar and its three labels.
     */
    private void getDuration() {

        NetTaskManager.getInstance().commitTask(Task_getDuration.class, durationRequestListener);


    }
    /**
     * 1 minute puts the bar at 0, 2 minutes at 50 and 3 minutes at 100. Exactly one matching label
     * is shown. Timeout and error hide the loading dialog.
     */
    private TaskRequestListener durationRequestListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getDuration durationTask = (Task_getDuration) task;


            // setProgress also refreshes the background through onProgressChanged. Nothing is sent
            // back, because onStopTrackingTouch does not run.
            if (durationTask.value == DurationValue.Value_1min) {
                seekbar_record_time.setProgress(0);
                findViewById(R.id.record_time_one).setVisibility(View.VISIBLE);
                findViewById(R.id.record_time_two).setVisibility(View.INVISIBLE);
                findViewById(R.id.record_time_three).setVisibility(View.INVISIBLE);
            } else if (durationTask.value == DurationValue.Value_2min) {
                seekbar_record_time.setProgress(50);
                findViewById(R.id.record_time_one).setVisibility(View.INVISIBLE);
                findViewById(R.id.record_time_two).setVisibility(View.VISIBLE);
                findViewById(R.id.record_time_three).setVisibility(View.INVISIBLE);
            } else if (durationTask.value == DurationValue.Value_3min) {
                seekbar_record_time.setProgress(100);
                findViewById(R.id.record_time_one).setVisibility(View.INVISIBLE);
                findViewById(R.id.record_time_two).setVisibility(View.INVISIBLE);
                findViewById(R.id.record_time_three).setVisibility(View.VISIBLE);
            }
            if (loading.isShowing()) {
                loading.hide();
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Picks one of three listeners by value and sends the duration, then commits a read straight
     * away. A value outside the three sends nothing but still reads.
     */
    private void setDuration(DurationValue durationValue) {
        loading.show();

        if (durationValue == DurationValue.Value_3min) {
            NetTaskManager.getInstance().commitTask(Task_setDuration.class, durationSet3MinListener, durationValue);

        } else if (durationValue == DurationValue.Value_2min) {
            NetTaskManager.getInstance().commitTask(Task_setDuration.class, durationSet2MinListener, durationValue);

        } else if (durationValue == DurationValue.Value_1min) {
            NetTaskManager.getInstance().commitTask(Task_setDuration.class, durationSet1MinListener, durationValue);

        }
        getDuration();
    }
    /**
     * The three duration listeners behave the same way: every outcome only hides the loading
     * dialog.
     */
    private TaskRequestListener durationSet3MinListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    private TaskRequestListener durationSet2MinListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    private TaskRequestListener durationSet1MinListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Reads the camera clock into btn_date.
     */
    private void getTime() {

        NetTaskManager.getInstance().commitTask(Task_getTime.class, timeRequesListener);

    }
    /**
     * Parses the reported time as epoch seconds and formats it into btn_date. A timeout does
     * nothing and an error is only logged.
     */
    private TaskRequestListener timeRequesListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getTime timeTask = (Task_getTime) task;
            // Long.parseLong throws NumberFormatException if the camera sends anything other than
            // a plain integer string.
            long time = Long.parseLong(timeTask.time);
            updateTime(time);

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };
    /**
     * Sends the restore-defaults command.
     */
    private void setDefault() {
        NetTaskManager.getInstance().commitTask(Task_default.class, defaultListener);
    }
    /**
     * On success hides loading, shows a toast, and rereads every setting so the screen shows the
     * restored values.
     */
    private TaskRequestListener defaultListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            loading.hide();
            CustomToast.show(mContext, getResources().getString(R.string.defaults), Toast.LENGTH_SHORT);
            // The full refresh here is what makes the restored values appear on screen.
            initData();

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };
    /**
     * Reads emergency recording state into the emergency buttons and isEmergency.
     */
    private void getEmergency() {

        NetTaskManager.getInstance().commitTask(Task_getEmergency.class, emergencyRequesListener);
    }
    /**
     * true highlights "on" and sets isEmergency. false highlights "off" and clears it.
     */
    private TaskRequestListener emergencyRequesListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            Task_getEmergency emergencyTask = (Task_getEmergency) task;
            if (emergencyTask.isEmergencyEnable) {
                isEmergency = true;
                btn_emergency_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
                btn_emergency_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            } else {
                isEmergency = false;
                btn_emergency_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
                btn_emergency_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };

    /**
     * Sends the emergency flag. No loading dialog is shown for this action.
     */
    private void setEmergency(boolean value) {
        NetTaskManager.getInstance().commitTask(Task_setEmergency.class, emergencySetListener, value);
    }
    /**
     * A successful set triggers a read so the buttons show the camera's own state. A timeout or
     * error does nothing.
     */
    private TaskRequestListener emergencySetListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {
            getEmergency();

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };

    /**
     * Reads the antiflicker frequency into its button pair.
     */
    private void getAntiflicker() {

        NetTaskManager.getInstance().commitTask(Task_getAntiflicker.class, antiflickerRequesListener);

    }
    /**
     * 50 Hz highlights the "on" button and 60 Hz highlights the "off" button. Any other value
     * leaves them unchanged.
     */
    private TaskRequestListener antiflickerRequesListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            Task_getAntiflicker antiflickerTask = (Task_getAntiflicker) task;
            if (antiflickerTask.value == AntiflickerValue.Value_50Hz) {

                btn_antiflicker_on.setBackgroundResource(R.mipmap.install_btn_highlight_2);
                btn_antiflicker_off.setBackgroundResource(R.mipmap.install_btn_normal_2_1);
            } else if (antiflickerTask.value == AntiflickerValue.Value_60Hz) {

                btn_antiflicker_on.setBackgroundResource(R.mipmap.install_btn_normal_2);
                btn_antiflicker_off.setBackgroundResource(R.mipmap.install_btn_highlight_2_1);
            }

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {
            Log.e(TAG, "request failure");
        }
    };

    /**
     * Sends the chosen frequency. No loading dialog is shown before the request.
     */
    private void setAntiflicker(AntiflickerValue value) {
        NetTaskManager.getInstance().commitTask(Task_setAntiflicker.class, antiflickerSetListener, value);
    }
    /**
     * On success commits a read and then hides loading, so the loading dialog may close before the
     * buttons repaint.
     */
    private TaskRequestListener antiflickerSetListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            getAntiflicker();
            loading.hide();
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Reads resolution into resolution_value and the icon.
     */
    private void getResolution() {

        NetTaskManager.getInstance().commitTask(Task_getResolution.class, resolutionRequesListener);
    }
    /**
     * 720p stores 1 and 1080p stores 2, each with its icon. The stored value is what the icon's
     * click toggles from.
     */
    private TaskRequestListener resolutionRequesListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            Task_getResolution resolutionTask = (Task_getResolution) task;
            if (resolutionTask.resolutionValue == ResolutionValue.Value_720p30) {
                resolution_value = 1;
                iv_resolution.setBackgroundResource(R.mipmap.ic_resolution_720p);
            } else if (resolutionTask.resolutionValue == ResolutionValue.Value_1080p30) {
                resolution_value = 2;
                iv_resolution.setBackgroundResource(R.mipmap.ic_resolution_1080p);
            }
            if (loading.isShowing()) {
                loading.hide();
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {

        }

        @Override
        public void onTaskRunError(TaskBase task) {

        }
    };

    /**
     * Shows loading, sends the resolution, and reads it back at once. resolutionSetListener reads
     * it once more after success.
     */
    private void setResolution(ResolutionValue value) {
        loading.show();

        NetTaskManager.getInstance().commitTask(Task_setResolution.class, resolutionSetListener, value);
        getResolution();
    }
    /**
     * On success commits another read and hides loading. A timeout or error only hides loading.
     */
    private TaskRequestListener resolutionSetListener = new TaskRequestListener() {
        @Override
        public void onTaskRunFinished(TaskBase task) {

            getResolution();
            loading.hide();

        }

        @Override
        public void onTaskRunTimeout(TaskBase task) {
            loading.hide();
        }

        @Override
        public void onTaskRunError(TaskBase task) {
            loading.hide();
        }
    };

    /**
     * Formats a time in epoch seconds into btn_date. A negative value means the phone clock is
     * used.
     */
    private void updateTime(long time) {

        if (time < 0) {
            time = System.currentTimeMillis() / 1000;
        }

        // The value is in seconds, and Date takes milliseconds, so it is multiplied by 1000.
        Date date = new Date(time * 1000);
        mMinute = date.getMinutes();
        mHour = date.getHours();
        mDay = date.getDay();
        mMonth = date.getMonth();
        mYear = date.getYear();
        SimpleDateFormat format;
        // Uses "HH" under the phone's 24-hour setting and "hh" otherwise. The 12-hour pattern has
        // no AM/PM marker, so 15:30 shows as 03:30.
        if (is24Format()) {
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else {
            format = new SimpleDateFormat("yyyy/MM/dd hh:mm");
        }

        String strTime = format.format(date);

        btn_date.setText(strTime);
    }

    /**
     * Follows the phone's 24-hour display preference.
     */
    private boolean is24Format() {
        return DateFormat.is24HourFormat(mContext);
    }

    /**
     * 返回当前程序版本名
     */
    private String getVersionName() {
        // Looks up this app's own package info to read its versionName for the version dialog.
        PackageManager packMana = this.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packMana.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packInfo.versionName;
    }

}
