package com.quarivik.pone;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.quarivik.pone.UI.Activity.DocActivity;
import com.quarivik.pone.UI.Activity.HelpHomeActivity;
import com.quarivik.pone.UI.Activity.MainActivity;
import com.quarivik.pone.UI.Activity.MonitoringActivity;
import com.quarivik.pone.UI.Activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsWithItsFourTabsAndBottomBar() throws Exception
    {
        TestCamera.start(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = activity.getTabHost();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_radiogroup).getVisibility());
        // The video tab must be the one selected on start, before any click.
        assertTrue(((RadioButton) activity.findViewById(R.id.main_btn_video)).isChecked());
        assertTab(tabHost, "video", MonitoringActivity.class);
        activity.findViewById(R.id.main_btn_doc).performClick();
        assertTab(tabHost, "doc", DocActivity.class);
        activity.findViewById(R.id.main_btn_helper).performClick();
        assertTab(tabHost, "helper", HelpHomeActivity.class);
        activity.findViewById(R.id.main_btn_setting).performClick();
        assertTab(tabHost, "setting", SettingActivity.class);
        assertTrue(((RadioButton) activity.findViewById(R.id.main_btn_setting)).isChecked());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheConnection() throws Exception
    {
        // Offline, the Setting tab animates without end: frames drawn as asked would never idle.
        ShadowChoreographer.setPaused(true);
        TestCamera.start(null);
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        View setting = closed.get().findViewById(R.id.main_btn_setting);
        // Offline, the Setting button becomes disabled; this is the state the closed screen must
        // keep.
        assertTrue(TestCamera.waitFor(() -> !setting.isEnabled(), 5000));
        closed.pause().stop().destroy();
        MainActivity main = TestCamera.goOnline();
        // Joining happens after the first screen is destroyed, so only a screen still listening
        // could react.
        TestCamera.joinWifi(closed.get());
        assertTrue(TestCamera.waitFor(() -> main.findViewById(R.id.main_btn_setting).isEnabled(), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds of looper time give the destroyed screen a chance to react; its
        // button must still be disabled.
        assertFalse(setting.isEnabled());
    }

    private static void assertTab(TabHost tabHost, String tag, Class<?> screen)
    {
        assertEquals(tag, tabHost.getCurrentTabTag());
        // A null tab spec compares null with the class name and fails; otherwise the class comes
        // from the component of the tab's content intent.
        assertEquals(screen.getName(), shadowOf(tabHost).getCurrentTabSpec() == null ? null
                : shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
    }
}
