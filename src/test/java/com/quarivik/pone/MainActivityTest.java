package com.quarivik.pone;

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

import static org.junit.Assert.assertEquals;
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

    private static void assertTab(TabHost tabHost, String tag, Class<?> screen)
    {
        assertEquals(tag, tabHost.getCurrentTabTag());
        assertEquals(screen.getName(), shadowOf(tabHost).getCurrentTabSpec() == null ? null
                : shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
    }
}
