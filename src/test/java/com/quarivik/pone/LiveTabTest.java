package com.quarivik.pone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.pone.UI.Activity.MainActivity;
import com.quarivik.pone.UI.Activity.MonitoringActivity;
import com.quarivik.pone.UI.Activity.PictureActivity;
import com.quarivik.standin.CameraStandIn;
import com.quarivik.tasks.TaskPictureFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quarivik.pone.TestCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Live tab (MonitoringActivity) against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest
{
    /**
     * Used for requests() and setEmergency in the tests; the static helpers below read
     * TestCamera.camera instead.
     */
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception
    {
        // MainActivity animates the disabled Setting tab without end while offline; with frames
        // drawn as soon as they are asked for, Robolectric's looper would never get idle.
        ShadowChoreographer.setPaused(true);
        // Each test gets a camera serving the stub file folder, reset to no emergency, not
        // recording and volume 50.
        camera = TestCamera.start(new File("stubs/camera/files"));
        camera.setEmergency(false);
        // These are the baselines the recording and sound tests start from; soundTurnsOffAndOn
        // relies on volume 50 showing the sound as on.
        cameraPut("camera/videography", "\"off\"");
        cameraPut("camera/volume", "50");
    }

    @Test
    public void previewShowsLoadingUntilItPlays() throws Exception
    {
        TestCamera.goOnline();
        // Only requests made after this index, by the screen about to open, count for the check at
        // the end.
        int from = camera.requests().size();
        MonitoringActivity screen = open().get();
        View loading = screen.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(waitFor(() -> loading.getVisibility() == View.GONE, 20000));
        assertEquals(View.GONE, screen.findViewById(R.id.retry).getVisibility());
        // The stand-in player tries the preview's host before it reports Playing.
        assertTrue(requested("GET", "/", from));
    }

    @Test
    public void clockShowsTheCameraTimeTicking() throws Exception
    {
        TestCamera.goOnline();
        int from = camera.requests().size();
        TextView date = open().get().findViewById(R.id.video_date);
        // The text must be non-empty and a time request must have been sent before its format is
        // checked.
        assertTrue(waitFor(() -> requested("GET", "/api/v1/misc/time", from) && date.length() > 0, 10000));
        String first = date.getText().toString();
        assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        // A change within 5 s shows the clock ticks rather than being written once.
        assertTrue(waitFor(() -> !date.getText().toString().equals(first), 5000));
    }

    @Test
    public void recordingStartsAndStopsAfterConfirming() throws Exception
    {
        TestCamera.goOnline();
        MonitoringActivity screen = open().get();
        View button = screen.findViewById(R.id.mom_imgBtn_videography);
        View rec = screen.findViewById(R.id.iv_record_rec);
        button.performClick();
        assertTrue(waitFor(() -> rec.getVisibility() == View.VISIBLE, 10000));
        // Each button's tag holds the recording state as a string, "1" recording and "0" not, and
        // the portrait button and its _L landscape twin must agree.
        assertEquals("1", button.getTag());
        assertEquals("1", screen.findViewById(R.id.mom_imgBtn_videography_L).getTag());
        int before = camera.requests().size();
        // Stopping, unlike starting, needs confirm() on the dialog before the state changes and a
        // PUT reaches the camera.
        button.performClick();
        confirm();
        assertTrue(waitFor(() -> rec.getVisibility() == View.GONE, 10000));
        assertEquals("0", button.getTag());
        assertEquals("0", screen.findViewById(R.id.mom_imgBtn_videography_L).getTag());
        assertTrue(requested("PUT", "/api/v1/camera/videography", before));
    }

    @Test
    public void soundTurnsOffAndOn() throws Exception
    {
        TestCamera.goOnline();
        MonitoringActivity screen = open().get();
        View voice = screen.findViewById(R.id.voice);
        View voiceL = screen.findViewById(R.id.voice_L);
        // The camera's volume is 50: the buttons show the sound on.
        assertTrue(waitFor(() -> "1".equals(voice.getTag()), 10000));
        voice.performClick();
        // volume() reads the camera itself, so each step checks both the tag of the other button
        // and the camera's value: off sets 0, on sets 100, not the original 50.
        assertTrue(waitFor(() -> "0".equals(voiceL.getTag()) && volume().equals("0"), 10000));
        voiceL.performClick();
        assertTrue(waitFor(() -> "1".equals(voice.getTag()) && volume().equals("100"), 10000));
        assertEquals("1", voiceL.getTag());
    }

    @Test
    public void snapshotsShowInThePictureList() throws Exception
    {
        TestCamera.goOnline();
        MonitoringActivity screen = open().get();
        List<String> before = Arrays.asList(TestCamera.folder.list());
        screen.findViewById(R.id.ibtn_photography).performClick();
        // One snapshot from the portrait button and one from the landscape button, so two new
        // files are expected.
        screen.findViewById(R.id.ibtn_photography_L).performClick();
        List<String> taken = new ArrayList<>();
        assertTrue(waitFor(() ->
        {
            // The list is rebuilt on every poll as the folder's listing minus the names seen
            // before, so when the count reaches 2 it holds exactly the new names.
            taken.clear();
            taken.addAll(Arrays.asList(TestCamera.folder.list()));
            taken.removeAll(before);
            return taken.size() == 2;
        }, 10000));
        // The picture list is opened only after both files exist, and must come to include both
        // names.
        GridView grid = Robolectric.buildActivity(PictureActivity.class).setup().get().findViewById(R.id.gv_picture);
        assertTrue(waitFor(() -> names(grid).containsAll(taken), 10000));
    }

    @Test
    public void offTheCameraWifiTheHintLeadsToTheWifiSettings() throws Exception
    {
        // No goOnline here, unlike the other tests, and the screen must show the no-WLAN hint
        // whose button starts the system Wi-Fi settings.
        MonitoringActivity screen = open().get();
        View go = screen.findViewById(R.id.btn_go_wifi_p);
        assertTrue(waitFor(() -> go.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_no_wlan_p).getVisibility());
        go.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void emergencyBannerShowsWhileTheCameraRecordsAnEmergency() throws Exception
    {
        TestCamera.goOnline();
        MonitoringActivity screen = open().get();
        View banner = screen.findViewById(R.id.rl_emergencying);
        // The banner must follow the camera's emergency flag both ways, appearing and then hiding,
        // each within 15 s.
        camera.setEmergency(true);
        assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE, 15000));
        camera.setEmergency(false);
        assertTrue(waitFor(() -> banner.getVisibility() == View.GONE, 15000));
    }

    @Test
    public void landscapeFillsTheScreenAndPortraitBringsTheBarsBack() throws Exception
    {
        TestCamera.goOnline();
        // MainActivity is built too because the bottom radio group belongs to it; rotate() hands
        // both controllers the change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MonitoringActivity> live = open();
        MonitoringActivity screen = live.get();
        View video = screen.findViewById(R.id.mom_sv_video);
        assertTrue(waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE, 20000));

        rotate("+land", main, live);
        assertEquals(View.GONE, main.get().findViewById(R.id.ll_bottom_radiogroup).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.frl_top).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.frl_bottom).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_photography_L).getVisibility());
        Point size = new Point();
        // In landscape the video's layout size must equal the display's real size, for example
        // 1920 by 1080 pixels gives width 1920 and height 1080.
        screen.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, video.getLayoutParams().width);
        assertEquals(size.y, video.getLayoutParams().height);

        rotate("+port", main, live);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_bottom_radiogroup).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frl_bottom).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_photography_L).getVisibility());
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // In portrait the video keeps a 4:3 shape from the width: a 1080-pixel width gives 1080 *
        // 3 / 4 = 810 pixels of height, with integer division dropping any fraction.
        assertEquals(width * 3 / 4, video.getLayoutParams().height);
    }

    /** A camera clock at or below 946656000 (s) is unset and set from the phone. */
    @Test
    public void anUnsetCameraClockIsSetFromThePhone() throws Exception
    {
        TestCamera.goOnline();
        // 946600000 is 56000 s below the 946656000 limit, so opening the screen must PUT the time,
        // after which the camera's clock must lie within 60 s of the JVM's.
        setCameraClock(946600000);
        int opened = camera.requests().size();
        ActivityController<MonitoringActivity> live = open();
        assertTrue(waitFor(() -> requested("PUT", "/api/v1/misc/time", opened), 10000));
        assertTrue(waitFor(() -> Math.abs(cameraClock() - System.currentTimeMillis() / 1000) < 60, 5000));

        // Just past the limit the camera's time is kept and shown (read again once the preview
        // plays: a resume while the preview is still starting leaves everything alone).
        View loading = live.get().findViewById(R.id.loading);
        assertTrue(waitFor(() -> loading.getVisibility() == View.GONE, 20000));
        // 946800000 is 144000 s above the limit, so after the resume the screen must show the
        // camera's date, starting 2000-01-0, and send no PUT.
        setCameraClock(946800000);
        int before = camera.requests().size();
        live.pause().resume();
        TextView date = live.get().findViewById(R.id.video_date);
        assertTrue(waitFor(() -> date.getText().toString().startsWith("2000-01-0"), 10000));
        assertFalse(requested("PUT", "/api/v1/misc/time", before));
    }

    /** Stopping is refused with a toast while the camera records an emergency. */
    @Test
    public void stopIsRefusedDuringEmergencyRecording() throws Exception
    {
        TestCamera.goOnline();
        // Recording is switched on at the camera before the screen opens, and the emergency only
        // after the button shows "1", so the stop attempt is the one refused.
        cameraPut("camera/videography", "\"on\"");
        MonitoringActivity screen = open().get();
        View button = screen.findViewById(R.id.mom_imgBtn_videography);
        assertTrue(waitFor(() -> "1".equals(button.getTag()), 10000));
        camera.setEmergency(true);
        int before = camera.requests().size();
        button.performClick();
        confirm();
        String refused = screen.getString(R.string.setting_emergencying);
        // The refusal is recognised by the toast text matching the setting_emergencying string.
        assertTrue(waitFor(() -> refused.equals(toast()), 5000));
        // Requests leave in the order they are made: once the sound's arrives, an "off" would have.
        screen.findViewById(R.id.voice).performClick();
        assertTrue(waitFor(() -> requested("PUT", "/api/v1/camera/volume", before), 10000));
        assertFalse(requested("PUT", "/api/v1/camera/videography", before));
        // The button must still show recording after the refusal.
        assertEquals("1", button.getTag());
    }

    @Test
    public void aClosedLiveScreenStopsItsClock() throws Exception
    {
        ActivityController<MonitoringActivity> live = open();
        TextView date = live.get().findViewById(R.id.video_date);
        // No goOnline; the test only needs the clock to have drawn once before the screen is
        // destroyed.
        assertTrue(waitFor(() -> date.length() > 0, 5000));
        live.pause().stop().destroy();
        String shown = date.getText().toString();
        // Three seconds of main-looper time would be enough for a running clock to change the
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, date.getText().toString());
    }

    private static ActivityController<MonitoringActivity> open()
    {
        // setup() runs the activity through creation to resume; the controller is returned so
        // tests can later pause, resume, rotate or destroy it.
        return Robolectric.buildActivity(MonitoringActivity.class).setup();
    }

    private static void rotate(String qualifier, ActivityController<?>... screens)
    {
        // Qualifiers such as "+land" or "+port" change only the runtime environment; each
        // controller then gets a copy of the resulting configuration, in the order given.
        RuntimeEnvironment.setQualifiers(qualifier);
        for (ActivityController<?> screen : screens)
        {
            screen.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        }
    }

    private static void confirm()
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast()
    {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null before any toast, else the text of tv_toast_msg, so the toast shown must
        // use the layout holding that view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    private static List<String> names(GridView grid)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            // Each adapter item must be a TaskPictureFileInfo, or the cast throws.
            names.add(((TaskPictureFileInfo) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static boolean requested(String method, String path, int from)
    {
        // Method and path must both match exactly; from is a size taken earlier, so the search
        // covers only requests made since then.
        List<CameraStandIn.Request> requests = TestCamera.camera.requests();
        for (CameraStandIn.Request request : requests.subList(from, requests.size()))
        {
            if (request.method.equals(method) && request.path.equals(path))
            {
                return true;
            }
        }
        return false;
    }

    /** Sets the camera's clock as the app reads it (the camera adds 8 h to what it reports). */
    private static void setCameraClock(long seconds) throws Exception
    {
        // For 946600000 the camera is sent 946628800.
        cameraPut("misc/time", String.valueOf(seconds + 28800));
    }

    private static long cameraClock()
    {
        String reply = cameraGet("misc/time");
        // Drops every non-digit from the reply and takes 28800 back off, so a reply of 946628800
        // gives 946600000, undoing setCameraClock.
        return Long.parseLong(reply.replaceAll("\\D", "")) - 28800;
    }

    private static String volume()
    {
        // Keeps only the digits, so volume 50 reads as "50" whatever JSON surrounds it.
        return cameraGet("camera/volume").replaceAll("\\D", "");
    }

    private static String cameraGet(String uri)
    {
        try
        {
            HttpURLConnection connection = connect(uri);
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // Any failure becomes an AssertionError, which is unchecked, so volume() and
            // cameraClock() can be called inside waitFor conditions.
            throw new AssertionError(e);
        }
    }

    private static void cameraPut(String uri, String value) throws Exception
    {
        HttpURLConnection connection = connect(uri);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            // The value is inserted raw into the JSON, so strings must carry their own quotes, as
            // setUp's "\"off\"" does, while numbers go bare.
            out.write(("{\"value\":" + value + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the calling test at once.
        assertEquals(200, connection.getResponseCode());
    }

    private static HttpURLConnection connect(String uri) throws Exception
    {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + TestCamera.camera.getPort() + "/api/v1/" + uri).openConnection();
    }
}
