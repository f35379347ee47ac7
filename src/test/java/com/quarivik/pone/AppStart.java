package com.quarivik.pone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivik.pone.UI.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app in its host, Robolectric, against the stand-in camera serving
 * stubs/camera/files. It launches MainActivity on the camera's Wi-Fi, lets it run, then prints
 * what the screen shows and writes target/screen.png. Robolectric's TabHost does not start a
 * tab's activity, so this starts the shown tab's activity itself and draws it in the tab area.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        TestCamera.start(new File("stubs/camera/files"));
        System.out.println("Stand-in camera on 127.0.0.1:" + TestCamera.camera.getPort() + " serving " + TestCamera.folder);
        MainActivity main = TestCamera.goOnline();
        Intent tabIntent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Activity tab = Robolectric.buildActivity(Class.forName(tabIntent.getComponent().getClassName())
                .asSubclass(Activity.class), tabIntent).setup().get();
        TestCamera.waitFor(() -> false, 4000);

        System.out.println("Screen: " + main.getClass().getSimpleName() + " showing tab " + tab.getClass().getSimpleName());
        print(tab.getWindow().getDecorView(), "  ");
        print(main.getWindow().getDecorView(), "  ");

        View screen = main.getWindow().getDecorView();
        View area = main.findViewById(android.R.id.tabcontent);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        View content = tab.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(area.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(area.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, area.getWidth(), area.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.translate(at[0], at[1]);
        content.draw(canvas);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    /** Prints each shown view: its class, its id and any text it shows. */
    private static void print(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        String state = view.isEnabled() ? "" : " (disabled)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + state);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
