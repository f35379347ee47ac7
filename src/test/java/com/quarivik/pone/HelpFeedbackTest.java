/*
 * Drives the Help tab's screens and the Feedback flow under Robolectric, with CameraStandIn
 * answering both camera and token requests. setUp starts a camera for each test and disconnects
 * the RongIM client, and tearDown calls refuseConnect with null. Helpers open a grid entry's
 * screen by building the activity its click recorded, start FeedbackMidActivity with a chosen
 * telephony device id, poll for the next started activity, and read a toast's text from
 * CustomToast's view. The feedback tests steer connectivity through shadowed ConnectivityManager
 * and WifiManager, and advance the main looper by set spans so the screen's timed network checks
 * run.
 */
package com.quarivik.pone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.pone.UI.Activity.CommonProblemActivity;
import com.quarivik.pone.UI.Activity.FeedbackMidActivity;
import com.quarivik.pone.UI.Activity.HelpHomeActivity;
import com.quarivik.pone.UI.Activity.HelperActivity;
import com.quarivik.pone.UI.Activity.HotlineActivity;
import com.quarivik.pone.UI.Activity.MainActivity;
import com.quarivik.pone.UI.Activity.OtherProblemActivity;
import com.quarivik.pone.UI.Activity.WechatActivity;
import com.quarivik.pone.UI.Dialog.CustomProgressDialog;
import com.quarivik.pone.utils.GetRongyunToken;
import com.quarivik.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.CustomerServiceActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Help tab's screens, WeChat, and the Feedback button's customer-service chat, whose token
 * endpoint the stand-in camera also answers and whose SDK is the stand-in in stubs/rong.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest
{
    /**
     * The token test expects the token returned for this id to start with it.
     */
    private static final String DEVICE_ID = "860000000000001";

    /**
     * Kept so tests can inspect the requests the camera received.
     */
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception
    {
        camera = TestCamera.start(null);
        // Drops any chat connection left by an earlier test, so each test starts unconnected.
        RongIM.getInstance().disconnect();
    }

    @After
    public void tearDown()
    {
        RongIM.refuseConnect(null);
    }

    @Test
    public void theHelpGridShowsFiveEntriesThatOpenTheirScreens()
    {
        HelpHomeActivity help = Robolectric.buildActivity(HelpHomeActivity.class).setup().get();
        GridView grid = help.findViewById(R.id.gv_help_list);
        String[] labels = help.getResources().getStringArray(R.array.help_grid_labels);
        // These arrays are indexed by grid position 0 to 4: manual, common problem, hotline, the
        // messaging app, and other.
        int[] icons = {R.mipmap.ic_help_manual, R.mipmap.ic_help_common_problem, R.mipmap.ic_help_hotline,
                R.mipmap.ic_help_wechat, R.mipmap.ic_help_other_problem};
        Class<?>[] screens = {HelperActivity.class, CommonProblemActivity.class, HotlineActivity.class,
                WechatActivity.class, OtherProblemActivity.class};
        // Position 3 is null because that screen has no title and text to compare; its own test
        // covers it.
        int[][] texts = {{R.string.help_manual_title, R.string.help_manual_text},
                {R.string.help_common_title, R.string.help_common_text},
                {R.string.help_hotline_title, R.string.help_hotline_text}, null,
                {R.string.help_other_title, R.string.help_other_text}};
        // getChildCount counts laid-out cells, so all five must be on screen after setup.
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < 5; i++)
        {
            View cell = grid.getChildAt(i);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.tv_help_grid_label)).getText().toString());
            ImageView icon = cell.findViewById(R.id.iv_help_grid_icon);
            // Compares the resource the icon's drawable was created from, not its pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            Activity screen = open(help, i);
            assertEquals(screens[i], screen.getClass());
            if (texts[i] != null)
            {
                assertEquals(help.getString(texts[i][0]), text(screen, R.id.tv_help_title));
                assertEquals(help.getString(texts[i][1]), text(screen, R.id.tv_help_text));
                // Back must finish each of these screens.
                screen.findViewById(R.id.iv_back).performClick();
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void weChatOpensTheAppWhenThePhoneHasItElseSaysSo()
    {
        HelpHomeActivity help = Robolectric.buildActivity(HelpHomeActivity.class).setup().get();
        WechatActivity wechat = (WechatActivity) open(help, 3);
        wechat.findViewById(R.id.iv_go_attention).performClick();
        // With no launcher activity of that app known to the package manager, the click shows a
        // toast and starts nothing.
        assertEquals(wechat.getString(R.string.no_this_app), toast());
        assertNull(shadowOf(wechat).getNextStartedActivity());

        String app = wechat.getString(R.string.intent_app_package);
        ComponentName launcher = new ComponentName(app, app + ".ui.LauncherUI");
        ShadowPackageManager packages = shadowOf(wechat.getPackageManager());
        // Registers the app's LauncherUI activity with a MAIN/LAUNCHER filter so a launch intent
        // for the package resolves; the second click must then start exactly that component.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        wechat.findViewById(R.id.iv_go_attention).performClick();
        assertEquals(launcher, shadowOf(wechat).getNextStartedActivity().getComponent());
    }

    @Test
    public void feedbackLetsTheCameraGoWaitsForANetworkAndOpensTheChat() throws Exception
    {
        // Off the camera MainActivity pulses its Setting button with an endless animation, whose
        // frames Robolectric's unpaused Choreographer would run without end.
        ShadowChoreographer.setPaused(true);
        // With frames paused, each frame waits 20 ms of looper time instead of running at once.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        // The Help tab is showing when the phone joins the camera's Wi-Fi (network 7).
        ActivityController<HelpHomeActivity> tab = Robolectric.buildActivity(HelpHomeActivity.class).setup();
        MainActivity main = TestCamera.goOnline();
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        // Enabled here so the test can later see the feedback screen disable it.
        wifi.enableNetwork(7, true);
        // A phone's scan list is never null, as Robolectric's is until set.
        shadowOf(wifi).setScanResults(new ArrayList<>());

        main.findViewById(R.id.main_btn_feedback).performClick();
        // Robolectric only records started activities, so the feedback screen is built by hand
        // from this intent.
        Intent toFeedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackMidActivity.class.getName(), toFeedback.getComponent().getClassName());
        // Pausing the Help tab mirrors leaving it for the feedback screen.
        tab.pause();
        FeedbackMidActivity feedback = startFeedback(toFeedback, DEVICE_ID);
        // Opening the feedback screen must let go of the camera's network.
        assertFalse(shadowOf(wifi).isNetworkEnabled(7));
        // With the camera let go the phone has no network: the dialog stays, nothing is asked.
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network, and Wi-Fi reported as disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CustomProgressDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));      // two looks for a network
        // Below the status bar's strip the screen shows its back button.
        assertTrue(feedback.findViewById(R.id.iv_back).getGlobalVisibleRect(new Rect()));
        assertTrue(loading.isShowing());
        // Without a network, no token may have been requested.
        assertTrue(camera.requests().stream().noneMatch(r -> r.path.equals("/user/getToken.json")));

        // A mobile connection that appears must end the wait: the chat starts, the dialog closes,
        // and the screen finishes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Intent chat = waitForChat(feedback);
        assertFalse(loading.isShowing());
        assertEquals(CustomerServiceActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("YOUR_CUSTOMER_SERVICE_ID", chat.getStringExtra(CustomerServiceActivity.EXTRA_SERVICE_ID));
        assertEquals("\u5728\u7ebf\u5ba2\u670d", chat.getStringExtra(CustomerServiceActivity.EXTRA_TITLE));
        assertTrue(feedback.isFinishing());
        // The token request happens only once a network is present.
        assertTrue(camera.requests().stream().anyMatch(r -> r.path.equals("/user/getToken.json")));
    }

    @Test
    public void theTokenEndpointGivesATokenForAUserIdAndNoneWithout()
    {
        // Both client variants must return the same token for the same id.
        assertEquals(DEVICE_ID + "@stand-in", GetRongyunToken.GetRongCloudToken2(DEVICE_ID));
        assertEquals(DEVICE_ID + "@stand-in", GetRongyunToken.GetRongCloudToken(DEVICE_ID));
        // Null and empty ids must give null; the empty id is sent only through the
        // HttpURLConnection variant.
        assertNull(GetRongyunToken.GetRongCloudToken2(null));
        assertNull(GetRongyunToken.GetRongCloudToken(null));
        assertNull(GetRongyunToken.GetRongCloudToken2(""));
    }

    @Test
    public void connectOutcomes() throws Exception
    {
        // Once connected, a second Feedback opens the chat at once, asking for no token.
        FeedbackMidActivity first = startFeedback(new Intent(), DEVICE_ID);
        // The first screen connects and opens the chat.
        waitForChat(first);
        // Token requests counted after the first connect, to compare against after the second.
        long asked = camera.requests().stream().filter(r -> r.path.equals("/user/getToken.json")).count();
        FeedbackMidActivity again = startFeedback(new Intent(), DEVICE_ID);
        waitForChat(again);
        assertEquals(asked, camera.requests().stream().filter(r -> r.path.equals("/user/getToken.json")).count());

        // Back while no network ends the wait: a network that comes later opens no chat.
        ConnectivityManager cm = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network can be restored after the screen is left.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built directly, without startFeedback, and left to wait two seconds with no network
        // before Back is pressed.
        ActivityController<FeedbackMidActivity> left = Robolectric.buildActivity(FeedbackMidActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        left.get().findViewById(R.id.iv_back).performClick();
        // Runs the rest of the lifecycle, as leaving the screen would.
        left.pause().stop().destroy();
        shadowOf(cm).setActiveNetworkInfo(network);
        // Five seconds with the network back must still start nothing from the screen that was
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // A phone with no device id gets no token: the SDK finds it incorrect, the screen stays.
        RongIM.getInstance().disconnect();
        FeedbackMidActivity noId = startFeedback(new Intent(), null);
        // Polls for up to 10 seconds for the SDK to report the token as incorrect.
        assertTrue(TestCamera.waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT, 10000));
        assertFalse(noId.isFinishing());
        assertNull(shadowOf(noId).getNextStartedActivity());

        // A connect error shows its tip and closes the screen.
        RongIM.refuseConnect(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
        FeedbackMidActivity refused = startFeedback(new Intent(), DEVICE_ID);
        assertTrue(TestCamera.waitFor(refused::isFinishing, 10000));
        // The error tip is shown through CustomToast.
        assertEquals(refused.getString(R.string.rongcloud_connect_err_tip), toast());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    private static Activity open(HelpHomeActivity help, int position)
    {
        GridView grid = help.findViewById(R.id.gv_help_list);
        // The position is passed as both position and id; the click only records an intent, which
        // is then built and set up.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(help).getNextStartedActivity();
        try
        {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            // A started class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private static FeedbackMidActivity startFeedback(Intent intent, String deviceId)
    {
        FeedbackMidActivity feedback = Robolectric.buildActivity(FeedbackMidActivity.class, intent).setup().get();
        // The device id, null included, is set on the shadowed telephony service after the screen
        // has been set up.
        shadowOf((TelephonyManager) feedback.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        return feedback;
    }

    private static Intent waitForChat(Activity feedback) throws InterruptedException
    {
        // A one-element array lets the lambda keep the intent it found, since
        // getNextStartedActivity removes what it returns. The poll runs for up to 30 seconds.
        Intent[] started = new Intent[1];
        assertTrue(TestCamera.waitFor(() -> (started[0] = shadowOf(feedback).getNextStartedActivity()) != null, 30000));
        return started[0];
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** CustomToast shows its text in its own view. */
    private static String toast()
    {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }
}
