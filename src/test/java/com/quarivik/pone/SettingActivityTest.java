package com.quarivik.pone;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.UI.Activity.SettingActivity;
import com.quarivik.pone.UI.Dialog.CustomAlertDialog;
import com.quarivik.tasks.Task_getVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setting tab against the stand-in camera: each job through its controls, then the rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
    /**
     * Background resource ids that bg() compares a view against: the "on" button of a pair is
     * expected to carry ON once chosen, and the "off" button to carry OFF.
     */
    private static final int ON = R.mipmap.install_btn_highlight_2, OFF = R.mipmap.install_btn_highlight_2_1;

    /**
     * Kept so a test can drive the activity's lifecycle, as the Wi-Fi test does when it destroys
     * the tab; set by open().
     */
    private ActivityController<SettingActivity> controller;
    /**
     * The live activity behind controller; every view helper looks its ids up here, so open() must
     * run first.
     */
    private SettingActivity tab;

    @Test
    public void openingTheTabShowsTheCameraSettingsAndThePhoneKeyTone() throws Exception
    {
        // Seeded before open() so the tab's first reads pick these values up.
        camera("PUT", "camera/resolution", "{\"value\":\"1080p30\"}");
        camera("PUT", "camera/duration", "{\"value\":\"2min\"}");
        camera("PUT", "camera/volume", "{\"value\":0}");
        camera("PUT", "functionality/motion", "{\"value\":\"on\"}");
        camera("PUT", "functionality/emergency/gsensor", "{\"value\":\"5\"}");
        camera("PUT", "functionality/emergency/shock", "{\"value\":\"7\"}");
        // at() gives epoch seconds for local 2030-05-06 07:08:00; the camera stores that plus
        // 28800 s (8 h), and the tab must subtract it again to show "2030/05/06 07:08".
        long shown = at(2030, 5, 6, 7, 8);    // the camera counts 8 h on top of epoch seconds
        camera("PUT", "misc/time", "{\"value\":" + (shown + 28800) + "}");
        // Turns the phone's key-tone setting on, so the switch should open checked.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "sound_effects_enabled", 1);
        open();
        // Loads arrive one by one, so the wait covers them all; 2min places the record slider at
        // 50, G-sensor code 5 at 25 and shock code 7 at 75, matching the slider table further
        // down.
        await(() -> text(R.id.setting_date).equals("2030/05/06 07:08") && bg(R.id.iv_resolution) == R.mipmap.ic_resolution_1080p
                && shows(R.id.record_time_two) && shows(R.id.driver_sensor_two) && shows(R.id.parking_sensor_four)
                && checked(R.id.tbtn_setting_slient) && bg(R.id.setting_move_on) == ON);
        assertEquals(50, progress(R.id.seekbar_record_time));
        assertEquals(25, progress(R.id.setting_driver_sensor));
        assertEquals(75, progress(R.id.seekbar_parking_sensor));
        assertTrue(checked(R.id.tbtn_keytone_switch));
        // While the camera link is up, the button that leads to Wi-Fi settings stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.btn_go_wifi).getVisibility());
    }

    @Test
    public void offTheCameraWifiTheTabShowsTheHintAndGoesToWifiSettings() throws Exception
    {
        open();
        // A disconnected Wi-Fi NetworkInfo replaces the one the tab reads from
        // ConnectivityManager.
        NetworkInfo gone = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, gone);
        // The tab notices the lost link without any click, so it keeps checking the link on its
        // own.
        await(() -> tab.findViewById(R.id.btn_go_wifi).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.iv_no_wlan).getVisibility() == View.VISIBLE);
        click(R.id.btn_go_wifi);
        // The hint button starts the system Wi-Fi settings screen by its action string.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(tab).getNextStartedActivity().getAction());

        // Once the tab is destroyed its look at the link stops.
        controller.pause().stop().destroy();
        // Hiding the icon by hand means a check that still ran after destroy would make it visible
        // again.
        tab.findViewById(R.id.iv_no_wlan).setVisibility(View.INVISIBLE);
        // Advancing the main looper 5 s lets any pending link check run before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.iv_no_wlan).getVisibility());
    }

    @Test
    public void resolutionFromTheButtonsAndThePicture() throws Exception
    {
        open();
        int p720 = R.mipmap.ic_resolution_720p, p1080 = R.mipmap.ic_resolution_1080p;
        // The two buttons set a resolution directly, while tapping the picture flips between
        // 720p30 and 1080p30 both ways.
        step(R.id.setting_resolution_720, () -> value("camera/resolution").equals("720p30") && bg(R.id.iv_resolution) == p720);
        step(R.id.iv_resolution, () -> value("camera/resolution").equals("1080p30") && bg(R.id.iv_resolution) == p1080);
        step(R.id.iv_resolution, () -> value("camera/resolution").equals("720p30") && bg(R.id.iv_resolution) == p720);
        step(R.id.setting_resolution_1080, () -> value("camera/resolution").equals("1080p30") && bg(R.id.iv_resolution) == p1080);
    }

    @Test
    public void recordingLengthFromTheTimeButtons() throws Exception
    {
        open();
        // The record slider follows the buttons: 1min at 0, 2min at 50, 3min at 100.
        step(R.id.setting_time_3, () -> value("camera/duration").equals("3min") && shows(R.id.record_time_three));
        assertEquals(100, progress(R.id.seekbar_record_time));
        step(R.id.setting_time_1, () -> value("camera/duration").equals("1min") && shows(R.id.record_time_one));
        assertEquals(0, progress(R.id.seekbar_record_time));
        step(R.id.setting_time_2, () -> value("camera/duration").equals("2min") && shows(R.id.record_time_two));
        assertEquals(50, progress(R.id.seekbar_record_time));
    }

    @Test
    public void audioRecordingFromTheSwitchAndTheRecordButtons() throws Exception
    {
        open();
        // Volume 0 checks the "slient" switch and 100 unchecks it; pressing the switch itself
        // toggles the camera between those two values.
        step(R.id.setting_record_off, () -> value("camera/volume").equals("0") && checked(R.id.tbtn_setting_slient));
        step(R.id.setting_record_on, () -> value("camera/volume").equals("100") && !checked(R.id.tbtn_setting_slient));
        step(R.id.tbtn_setting_slient, () -> value("camera/volume").equals("0") && checked(R.id.tbtn_setting_slient));
        step(R.id.tbtn_setting_slient, () -> value("camera/volume").equals("100") && !checked(R.id.tbtn_setting_slient));
    }

    @Test
    public void keyToneSwitchesThePhoneSetting() throws Exception
    {
        open();
        // No sound_effects_enabled value was seeded in this test, so the switch opens unchecked.
        assertFalse(checked(R.id.tbtn_keytone_switch));
        click(R.id.tbtn_keytone_switch);
        // The defaults, 0 here and 1 below, are the opposite of the expected value, so a key the
        // tab never wrote fails the assertion.
        assertEquals(1, Settings.System.getInt(tab.getContentResolver(), "sound_effects_enabled", 0));
        click(R.id.tbtn_keytone_switch);
        assertEquals(0, Settings.System.getInt(tab.getContentResolver(), "sound_effects_enabled", 1));
    }

    @Test
    public void gSensorButtonsAndParkingShockSlider() throws Exception
    {
        open();
        String g = "functionality/emergency/gsensor";
        // G-sensor buttons map high to code 3 (slider 75), mid to 4 (50) and low to 5 (25).
        step(R.id.setting_sensor_high, () -> value(g).equals("3") && shows(R.id.driver_sensor_four) && progress(R.id.setting_driver_sensor) == 75);
        step(R.id.setting_sensor_low, () -> value(g).equals("5") && shows(R.id.driver_sensor_two) && progress(R.id.setting_driver_sensor) == 25);
        step(R.id.setting_sensor_mid, () -> value(g).equals("4") && shows(R.id.driver_sensor_three) && progress(R.id.setting_driver_sensor) == 50);
        // A drag to 100 snaps the parking slider to its top step, which sends shock code 9 and
        // shows the fifth marker.
        drag(R.id.seekbar_parking_sensor, 100);
        await(() -> value("functionality/emergency/shock").equals("9") && shows(R.id.parking_sensor_five));
    }

    @Test
    public void motionGpsRecordingAndAntiFlickerSwitches() throws Exception
    {
        open();
        step(R.id.setting_move_on, () -> value("functionality/motion").equals("on") && bg(R.id.setting_move_on) == ON);
        step(R.id.setting_move_off, () -> value("functionality/motion").equals("off") && bg(R.id.setting_move_off) == OFF);
        step(R.id.setting_gps_off, () -> value("peripheral/gps").equals("off") && bg(R.id.setting_gps_off) == OFF);
        step(R.id.setting_gps_on, () -> value("peripheral/gps").equals("on") && bg(R.id.setting_gps_on) == ON);
        // Anti-flicker off sends 60Hz and on sends 50Hz.
        step(R.id.setting_shake_off, () -> value("camera/antiflicker").equals("60Hz") && bg(R.id.setting_shake_off) == OFF);
        step(R.id.setting_shake_on, () -> value("camera/antiflicker").equals("50Hz") && bg(R.id.setting_shake_on) == ON);
        // The switch records; the buttons then show the camera's emergency flag, which stays off.
        step(R.id.setting_video_on, () -> value("camera/videography").equals("on") && bg(R.id.setting_video_off) == OFF);
        // Only the camera value is checked here, since per the comment above the buttons follow
        // the emergency flag.
        step(R.id.setting_video_off, () -> value("camera/videography").equals("off"));
    }

    @Test
    public void dateAndTimePickersSetTheCameraClockEightHoursAhead() throws Exception
    {
        open();
        click(R.id.setting_date);
        DatePickerDialog date = showing(DatePickerDialog.class);
        // DatePickerDialog months are 0-based, so 0 here is January, shown later as "1".
        date.updateDate(2031, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = showing(TimePickerDialog.class);
        time.updateTime(3, 4);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picked values are shown without zero padding, unlike the "yyyy/MM/dd HH:mm"-style text
        // shown on load.
        await(() -> text(R.id.setting_date).equals("2031/1/2 3:4"));
        assertEquals(tab.getString(R.string.set_succeed), toast());
        // Removes the 8 h and the chosen minute's epoch seconds; a stored value 37 s past the
        // minute gives offset 37, and anything up to 119 is tolerated.
        long offset = Long.parseLong(value("misc/time")) - 28800 - at(2031, 1, 2, 3, 4);
        assertTrue("seconds past the chosen minute: " + offset, offset >= 0 && offset < 120);
    }

    @Test
    public void wifiDialogShowsTheCameraPairSavesANewOneAndRebootsWithIt() throws Exception
    {
        open();
        // The current pair is read from the camera first so the dialog's fields can be compared
        // with it.
        String ssid = wifi("ssid");
        click(R.id.btn_change_password);
        AlertDialog dialog = showing(AlertDialog.class);
        assertEquals(ssid, ((TextView) dialog.findViewById(R.id.tv_ssid)).getText().toString());
        assertEquals(wifi("pwd"), ((TextView) dialog.findViewById(R.id.et_password)).getText().toString());
        submit(dialog, "P_ONE_GARAGE", "drive-safe_1");
        CustomAlertDialog reboot = showing(CustomAlertDialog.class);
        assertEquals(tab.getString(R.string.wifi_reboot), ((TextView) reboot.findViewById(R.id.tv_alert_msg)).getText().toString());
        // The new pair is saved on the camera before the reboot prompt is answered.
        assertEquals("P_ONE_GARAGE", wifi("ssid"));
        assertEquals("drive-safe_1", wifi("pwd"));
        // Counted before confirming, so the later assertion proves the confirmation itself sent at
        // least one more Wi-Fi PUT.
        int puts = count("PUT", "peripheral/wifi");
        reboot.findViewById(R.id.btn_alert_positive).performClick();
        await(() -> tab.getString(R.string.wifi_rebooting).equals(toast()));
        assertTrue(count("PUT", "peripheral/wifi") > puts);
        assertEquals("P_ONE_GARAGE", wifi("ssid"));
    }

    @Test
    public void formatCardAndRestoreDefaultsAfterTheirConfirmation() throws Exception
    {
        // Started here, ahead of any camera() call, so TestCamera.folder is in place before the
        // video is written into it.
        TestCamera.start(null);
        File video = new File(TestCamera.folder, "170101120000.mp4");
        // A 16-byte file is enough for the format to have something to delete.
        java.nio.file.Files.write(video.toPath(), new byte[16]);
        // Seeded away from 1080p30 so restoring defaults shows up as a change.
        camera("PUT", "camera/resolution", "{\"value\":\"720p30\"}");
        open();
        click(R.id.btn_format);
        confirm(R.string.sure_formating);
        assertEquals(tab.getString(R.string.formating), toast());
        await(() -> !video.exists());
        click(R.id.btn_reset);
        confirm(R.string.isreturn);
        await(() -> tab.getString(R.string.defaults).equals(toast()) && bg(R.id.iv_resolution) == R.mipmap.ic_resolution_1080p);
        assertEquals("1080p30", value("camera/resolution"));
    }

    @Test
    public void aboutShowsTheAppAndCameraVersions() throws Exception
    {
        open();
        click(R.id.btn_setting_about);
        CustomAlertDialog about = showing(CustomAlertDialog.class);
        String text = ((TextView) about.findViewById(R.id.tv_alert_msg)).getText().toString();
        assertTrue(text, text.contains(tab.getString(R.string.app_version) + "1.0"));
        assertTrue(text, text.contains(tab.getString(R.string.software_version) + "1.0.35"));
        assertTrue(text, text.contains(tab.getString(R.string.hardware_version) + "1.0"));
        assertTrue(text, text.contains("20170301"));
    }

    @Test
    public void bothFirmwareUpgradesRefuseAWrongAuthorisationCode() throws Exception
    {
        open();
        for (int button : new int[] {R.id.btn_setting_sdupdate, R.id.btn_setting_phoneupdate})
        {
            // Clears toasts from the previous round so toast() reflects only this button's result.
            ShadowToast.reset();
            click(button);
            confirm(R.string.device_upgrade_msg);
            AlertDialog code = showing(AlertDialog.class);
            ((EditText) code.findViewById(R.id.et_verification_code)).setText("123456");
            // The negative-slot button submits, as in submit().
            code.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            await(() -> !code.isShowing());
            assertEquals(tab.getString(R.string.auth_code_wrong), toast());
        }
        // The condition never holds, so this is a one-second pause that gives any late upgrade
        // request time to reach the camera.
        TestCamera.waitFor(() -> false, 1000);
        // A wrong code must stop both upgrades before any upgrade or upload call.
        assertEquals(0, count("PUT", "misc/upgrade") + count("GET", "misc/upgrade") + count("PUT", "files/upload/start"));
    }

    @Test
    public void wifiNamesAndPasswordsOutsideTheRulesAreRefused() throws Exception
    {
        open();
        String ssid = wifi("ssid");
        // Each row is name, password and expected toast: the missing "P_ONE_" prefix, a
        // 7-character name, a 31-character name, a 7-character password and a 31-character
        // password.
        String[][] cases = {
            {"HOME_WIFI_1", "12345678", "P_ONE_" + tab.getString(R.string.ssidPre)},
            {"P_ONE_1", "12345678", tab.getString(R.string.ssidLength)},
            {"P_ONE_" + "x".repeat(25), "12345678", tab.getString(R.string.ssidLengthLong)},
            {"P_ONE_GARAGE", "1234567", tab.getString(R.string.pwdLength)},
            {"P_ONE_GARAGE", "x".repeat(31), tab.getString(R.string.pwdLengthLong)}};
        // The dialog stays up after each refusal, so one click serves every case.
        click(R.id.setting_password);
        for (String[] c : cases)
        {
            submit(showing(AlertDialog.class), c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], toast());
        }
        // No refused pair reached the camera.
        assertEquals(ssid, wifi("ssid"));
        // Each refusal reopens the dialog; names of 8 and passwords of 30 characters pass.
        submit(showing(AlertDialog.class), "P_ONE_AB", "x".repeat(30));
        // The reboot prompt appearing shows the pair was accepted.
        showing(CustomAlertDialog.class);
        assertEquals("P_ONE_AB", wifi("ssid"));
    }

    @Test
    public void slidersSnapToTheirStepsAndSendTheirValues() throws Exception
    {
        open();
        // progress dragged to, step it snaps to, G-sensor code (7 = least sensitive)
        int[][] driver = {{11, 0, 7}, {37, 50, 4}, {12, 25, 5}, {62, 75, 3}, {36, 25, 5}, {87, 100, 1}, {61, 50, 4}, {86, 75, 3}};
        for (int[] d : driver)
        {
            drag(R.id.setting_driver_sensor, d[0]);
            assertEquals(d[1], progress(R.id.setting_driver_sensor));
            await(() -> value("functionality/emergency/gsensor").equals(String.valueOf(d[2])));
        }
        // Parking codes run the other way: 0→3, 25→4, 50→5, 75→7, 100→9.
        int[][] parking = {{11, 0, 3}, {87, 100, 9}, {37, 50, 5}, {62, 75, 7}, {12, 25, 4}};
        for (int[] p : parking)
        {
            drag(R.id.seekbar_parking_sensor, p[0]);
            assertEquals(p[1], progress(R.id.seekbar_parking_sensor));
            await(() -> value("functionality/emergency/shock").equals(String.valueOf(p[2])));
        }
        // The record slider has three steps: below 25 snaps to 0 (1min), 25–74 to 50 (2min) and 75
        // up to 100 (3min).
        int[][] record = {{24, 0, 1}, {74, 50, 2}, {75, 100, 3}, {25, 50, 2}};
        for (int[] r : record)
        {
            drag(R.id.seekbar_record_time, r[0]);
            assertEquals(r[1], progress(R.id.seekbar_record_time));
            await(() -> value("camera/duration").equals(r[2] + "min"));
        }
    }

    @Test
    public void firmwareBelowThirtyThreeGetsItsToastInsteadOfTheVersionDialog() throws Exception
    {
        // The stand-in always reports 1.0.35, so other replies go to the tab's own version
        // listener the way the network layer hands them over.
        open();
        // Reads the tab's private listener by reflection so a task can hand it a reply directly.
        Field field = SettingActivity.class.getDeclaredField("getVersionListener");
        field.setAccessible(true);
        for (String version : new String[] {"1.0.32", "1.0.33"})
        {
            ShadowToast.reset();
            Task_getVersion task = new Task_getVersion();
            task.listener = (TaskRequestListener) field.get(tab);
            Map<String, Object> reply = new HashMap<>();
            // The reply is shaped like the camera's answer, a "value" map holding hw_ver and
            // sw_ver, wrapped in a mutable HashMap.
            reply.put("value", new HashMap<>(Map.of("hw_ver", "1.0", "sw_ver", version)));
            task.handleTaskResult(reply);
            // 1.0.33 passes and opens the version dialog with no toast; 1.0.32 gets the
            // software_to_low_32 toast and no dialog.
            if (version.endsWith(".33"))
            {
                String text = ((TextView) showing(CustomAlertDialog.class).findViewById(R.id.tv_alert_msg)).getText().toString();
                assertTrue(text, text.contains(version));
                assertNull(toast());
            }
            else
            {
                await(() -> toast() != null);
                assertEquals(version, tab.getString(R.string.software_to_low_32), toast());
                assertNull(version, find(CustomAlertDialog.class));
            }
        }
    }

    // --- helpers ---

    private void open() throws Exception
    {
        // Frames only as the clock is advanced: MainActivity's endless "setting disabled" fade
        // (off the camera) would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // The camera is put online before the activity is built, so the tab's first loads reach
        // it.
        TestCamera.goOnline();
        // setup() runs create, start, resume and makes the activity visible in one call.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        tab = controller.get();
    }

    /**
     * Clicks, then waits until the camera and views reflect the change.
     */
    private void step(int id, BooleanSupplier done) throws InterruptedException
    {
        click(id);
        await(done);
    }

    private void click(int id)
    {
        tab.findViewById(id).performClick();
    }

    /**
     * Calls the tab's own listener around setProgress so the tab's touch start and stop handlers
     * run as they would for a real drag.
     */
    private void drag(int id, int progress)
    {
        SeekBar bar = tab.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private void submit(AlertDialog dialog, String ssid, String pwd) throws InterruptedException
    {
        ((TextView) dialog.findViewById(R.id.tv_ssid)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(pwd);
        Button confirm = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Checks the negative slot is the "confirm" button, so the click below submits rather than
        // cancels.
        assertEquals(tab.getString(R.string.confirm), confirm.getText().toString());
        confirm.performClick();
        await(() -> !dialog.isShowing());    // AlertDialog buttons call back through a message
    }

    /**
     * Asserts the newest confirmation dialog shows the expected message, then answers it
     * positively.
     */
    private void confirm(int message) throws InterruptedException
    {
        CustomAlertDialog dialog = showing(CustomAlertDialog.class);
        assertEquals(tab.getString(message), ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        dialog.findViewById(R.id.btn_alert_positive).performClick();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Polls for up to 60 000 ms and fails the test if the condition never holds.
        assertTrue(TestCamera.waitFor(condition, 60000));
    }

    private static <T extends Dialog> T showing(Class<T> type) throws InterruptedException
    {
        // Polls first because dialogs appear only after the tab's replies arrive.
        await(() -> find(type) != null);
        return find(type);
    }

    /**
     * Walks from the newest shown dialog backwards, so the latest dialog of the type wins, and
     * skips dismissed ones; returns null when none is showing.
     */
    private static <T extends Dialog> T find(Class<T> type)
    {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
        {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing())
            {
                return type.cast(all.get(i));
            }
        }
        return null;
    }

    private static String toast()
    {
        // The app's toasts use a custom view, so the text is read from tv_toast_msg; null means no
        // toast since the last reset.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    private String text(int id)
    {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private int bg(int id)
    {
        // Returns the resource id the background was created from, for comparison with ON, OFF or
        // mipmap ids.
        return shadowOf(tab.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private boolean shows(int id)
    {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean checked(int id)
    {
        return ((CompoundButton) tab.findViewById(id)).isChecked();
    }

    private int progress(int id)
    {
        return ((SeekBar) tab.findViewById(id)).getProgress();
    }

    private static long at(int year, int month, int day, int hour, int minute)
    {
        // clear() zeroes milliseconds and every other field, so the result lands exactly on the
        // minute in the default time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        // Callers pass 1-based months; Calendar wants 0-based, so at(2030, 5, ...) becomes May.
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static int count(String method, String uri)
    {
        // Counts the requests the camera recorded with this method on exactly this path.
        return (int) TestCamera.camera.requests().stream()
                .filter(r -> r.method.equals(method) && r.path.equals("/api/v1/" + uri)).count();
    }

    /** The camera's current setting, read as the app reads it: the text of "value". */
    private static String value(String uri)
    {
        // Takes the value quoted or bare up to a quote, comma or brace: {"value":0} gives "0" and
        // {"value":"720p30"} gives "720p30".
        return match(camera("GET", uri, null), "\"value\":\"?([^\",}]*)");
    }

    private static String wifi(String member)
    {
        // Reads one quoted member, such as ssid or pwd, from the camera's Wi-Fi reply.
        return match(camera("GET", "peripheral/wifi", null), "\"" + member + "\":\"([^\"]*)\"");
    }

    private static String match(String text, String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Returns an empty string when nothing matches, so callers comparing with equals simply
        // see no match.
        return m.find() ? m.group(1) : "";
    }

    private static String camera(String method, String uri, String body)
    {
        try
        {
            // Called every time so the camera is running even when a test seeds it before open().
            TestCamera.start(null);
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestCamera.camera.getPort() + "/api/v1/" + uri).openConnection();
            c.setRequestMethod(method);
            if (body != null)
            {
                c.setDoOutput(true);
                // The body is sent as UTF-8 only when one is given, which makes the call a write
                // rather than a plain read.
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream())
            {
                // Reads the whole reply as UTF-8 text.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            // Wrapped unchecked so the call can sit inside BooleanSupplier lambdas, which cannot
            // throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
