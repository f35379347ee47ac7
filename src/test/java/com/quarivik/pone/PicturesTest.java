/*
 * Tests the picture screens opened from the Doc tab, the full-screen viewer and the image loader
 * under Robolectric, against TestCamera serving the pictures this test writes into its folder.
 * Each test writes pictures to the camera folder with camera(), to the phone's picture folder with
 * phone(), or to both. It then drives the grid, viewer or loader and checks three things: the
 * grid's adapter items, the files left in each folder, and the requests TestCamera recorded.
 * Screen work and camera answers arrive asynchronously, so every check that follows a user action
 * waits through TestCamera.waitFor before asserting. Pictures are named after a static month that
 * each setup advances, so loader results cached in memory by an earlier test never match this
 * test's names.
 */
package com.quarivik.pone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.pone.UI.Activity.DocActivity;
import com.quarivik.pone.UI.Activity.MainActivity;
import com.quarivik.pone.UI.Activity.PictureActivity;
import com.quarivik.pone.UI.Activity.PictureShowActivity;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.imageloader.ImageLoader;
import com.quarivik.tasks.TaskPictureFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest
{
    /** Each test has pictures of its own month, so none comes from another test's memory cache. */
    private static int month = 0;
    /**
     * Path prefix of one picture on the camera, used with a name appended to count per-picture
     * DELETE requests.
     */
    private static final String IMAGES = "/api/v1/files/images/";
    /**
     * The camera's list path, with no trailing slash; requests are matched on the exact path, so
     * this and IMAGES never count each other.
     */
    private static final String LIST = "/api/v1/files/images";
    /**
     * Prefix of the path through which a picture's bytes are fetched; a count of 1 shows a picture
     * was fetched exactly once.
     */
    private static final String DOWNLOAD = "/api/v1/files/download/";

    private MainActivity main;
    /**
     * Picture names and day labels rebuilt in every setup for the current month: A is taken on day
     * 15, while B and C are both taken on day 16.
     */
    private String A, B, C, day15, day16;

    @Before
    public void onTheCameraWifi() throws Exception
    {
        // The phone and the camera keep China's time, the zone the app formats days in.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        TestCamera.start(null);
        // Empties the camera folder so the camera lists only the pictures this test writes.
        clear(TestCamera.folder);
        // Advanced before any name is built; with month 3, A becomes IMG170315200000.jpeg and
        // day15 becomes 2017-03-15.
        month++;
        A = picture(15, 20, ".jpeg");
        B = picture(16, 10, ".jpeg");
        C = picture(16, 11, ".jpeg");
        day15 = String.format("2017-%02d-15", month);
        day16 = String.format("2017-%02d-16", month);
        // The activity returned here supplies the contexts and system services that later steps
        // use.
        main = TestCamera.goOnline();
        // Clears everything the phone kept from earlier tests, then recreates the phone's picture
        // folder so that phone() and downloads have somewhere to write.
        clear(new File(Constant.DOCUMENT_ROOT));
        new File(Constant.DOCUMENT_LOCAL_PICTURE).mkdirs();
        // A phone's scan results are a list, never null: every screen's onResume walks them.
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
    }

    @Test
    public void listsTheCameraPicturesNotOnThePhoneAndThePhonesOwnOnTheOtherTab() throws Exception
    {
        camera(A, B);
        // A is already on the phone, so the camera tab leaves it out and lists only B.
        phone(A);
        PictureActivity screen = openPictures();
        GridView grid = screen.findViewById(R.id.gv_picture);
        waitNames(grid, B);
        // The grid is laid out three cells across.
        assertEquals(3, grid.getNumColumns());
        waitDrawn(grid, 0);
        // Drawing B's thumbnail also kept a copy of it in the save folder.
        assertTrue(new File(Constant.DOCUMENT_SAVE_PICTURE + B).isFile());

        camera(C);
        // After a pull-to-refresh the list is asked again, and the newly written C appears.
        pull(screen.findViewById(R.id.srl_picture));
        waitNames(grid, B, C);
        waitDrawn(grid, 1);
        // B was fetched once even though it was drawn again after the refresh, so the second draw
        // was served without a new download.
        assertEquals(1, requests("GET", DOWNLOAD + B));

        // The other tab lists what is on the phone, which here is only A.
        screen.findViewById(R.id.tv_downloaded).performClick();
        waitNames(grid, A);
    }

    @Test
    public void downloadCopiesThePictureToThePhoneAndMovesItToTheOtherTab() throws Exception
    {
        camera(A, B);
        PictureActivity screen = openPictures();
        GridView grid = screen.findViewById(R.id.gv_picture);
        waitNames(grid, A, B);
        waitDrawn(grid, 0);

        // Long-pressing a cell opens a menu whose first item downloads that picture.
        grid.getChildAt(0).performLongClick();
        // The copy lands in the phone's picture folder before the click returns, so this check
        // needs no wait.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(new File(Constant.DOCUMENT_LOCAL_PICTURE + A).isFile());
        assertEquals(screen.getString(R.string.download_success), toast());
        // Once downloaded, A leaves the camera tab and shows on the other one.
        waitNames(grid, B);

        screen.findViewById(R.id.tv_downloaded).performClick();
        waitNames(grid, A);
    }

    @Test
    public void deleteAsksThenDeletesFromTheCameraOnItsWifiAndFromThePhoneOtherwise() throws Exception
    {
        camera(A, B);
        PictureActivity screen = openPictures();
        GridView grid = screen.findViewById(R.id.gv_picture);
        waitNames(grid, A, B);

        // Cancelling the confirmation sends no DELETE and leaves both pictures listed.
        confirmDelete(grid, R.string.cancel);
        waitNames(grid, A, B);
        assertEquals(0, requests("DELETE", IMAGES + A));
        confirmDelete(grid, R.string.confirm);
        // Another picture long-pressed before the camera answers: the confirmed one still goes.
        grid.getChildAt(1).performLongClick();
        waitNames(grid, B);
        assertEquals(1, requests("DELETE", IMAGES + A));
        assertFalse(new File(TestCamera.folder, A).exists());

        // Off the camera's Wi-Fi the reopened screen lists the phone's pictures. A delete there
        // removes only the phone's file; the camera copy stays and no request is sent.
        leaveWifi();
        phone(B);
        screen = openPictures();
        grid = screen.findViewById(R.id.gv_picture);
        waitNames(grid, B);
        confirmDelete(grid, R.string.confirm);
        waitNames(grid);
        assertFalse(new File(Constant.DOCUMENT_LOCAL_PICTURE + B).exists());
        assertTrue(new File(TestCamera.folder, B).exists());
        assertEquals(0, requests("DELETE", IMAGES + B));
    }

    @Test
    @Config(shadows = FileImageView.class)
    public void fullScreenSwipesAndDownloadsSharesAndDeletesTheShownPicture() throws Exception
    {
        camera(A, B, C);
        // The count is taken before the screen opens so that bothCameraListsIn can wait for
        // exactly the two list requests this screen makes.
        long asked = requests("GET", LIST);
        PictureActivity screen = openPictures();
        GridView grid = screen.findViewById(R.id.gv_picture);
        waitNames(grid, A, B, C);
        waitDrawn(grid, 2);
        bothCameraListsIn(asked);

        // Tapping the second cell starts the viewer, which is then built from the Intent that the
        // grid screen started.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PictureShowActivity show = Robolectric.buildActivity(PictureShowActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewPager pager = show.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens on the tapped picture, which is index 1.
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            // Every page the pager has laid out already shows its picture.
            assertTrue(((PhotoView) pager.getChildAt(i)).getDrawable() != null);
        }
        assertTrue(pager.beginFakeDrag());
        // Dragging left by 70% of the page width settles on the next page, index 2, which is C.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(2, pager.getCurrentItem());

        // The buttons act on the page being shown, so C is the picture downloaded here.
        show.findViewById(R.id.iv_download).performClick();
        assertTrue(new File(Constant.DOCUMENT_LOCAL_PICTURE + C).isFile());
        assertEquals(show.getString(R.string.download_success), toast());

        show.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file is the kept copy in the save folder, not the downloaded copy in the
        // phone's picture folder.
        assertEquals(new File(Constant.DOCUMENT_SAVE_PICTURE + C).getPath(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        show.findViewById(R.id.iv_delete).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_positive);
        assertEquals(show.getString(R.string.confirm), confirm.getText().toString());
        confirm.performClick();
        // The camera deletes the file asynchronously, so the test waits for C to leave its folder.
        assertTrue(TestCamera.waitFor(() -> !new File(TestCamera.folder, C).exists(), 10000));
        assertEquals(1, requests("DELETE", IMAGES + C));
        // The pager drops the deleted page, going from 3 pages to 2.
        assertEquals(2, pager.getAdapter().getCount());

        // A picture before the last: the pages left show the pictures left.
        show.findViewById(R.id.iv_delete).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_positive)).performClick();
        assertTrue(TestCamera.waitFor(() -> !new File(TestCamera.folder, A).exists(), 10000));
        // FileImageView decoded each page with BitmapFactory.decodeFile, so each bitmap's shadow
        // records the path it came from.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            shown.add(shadowOf(bitmap((ImageView) pager.getChildAt(i))).getCreatedFromPath());
        }
        // After C and then A are deleted, B's kept copy is the only page left.
        assertEquals(Arrays.asList(new File(Constant.DOCUMENT_SAVE_PICTURE + B).getPath()), shown);
    }

    @Test
    public void cameraPicturesCountAsDownloadedByTheirJpegNameInThePhonesPictureFolder() throws Exception
    {
        // This name ends in .jpg instead of .jpeg.
        String jpg = picture(17, 10, ".jpg");
        String phoneOnly = picture(18, 10, ".jpeg");
        camera(A, B, C, jpg);
        // The phone holds A, the .jpg picture and a picture the camera never had.
        phone(A, jpg, phoneOnly);
        // Only the name counts, not the content.
        Files.write(Paths.get(Constant.DOCUMENT_LOCAL_PICTURE, A), new byte[]{1, 2, 3});
        long asked = requests("GET", LIST);
        PictureActivity screen = openPictures();
        GridView grid = screen.findViewById(R.id.gv_picture);
        // The camera tab still lists the .jpg picture although a file of that name is on the
        // phone: only the phone's .jpeg names mark a camera picture as downloaded.
        waitNames(grid, B, C, jpg);

        bothCameraListsIn(asked);
        screen.findViewById(R.id.tv_downloaded).performClick();
        assertTrue(TestCamera.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
        // The phone tab leaves out the .jpg file as well, so only A and the phone-only picture are
        // listed.
        assertEquals(Arrays.asList(A, phoneOnly), sorted(names(grid)));
    }

    @Test
    public void picturesAreGroupedByDayWithOneIdPerDayOnBothTabs() throws Exception
    {
        camera(A, B, C);
        long asked = requests("GET", LIST);
        PictureActivity screen = openPictures();
        GridView grid = screen.findViewById(R.id.gv_picture);
        waitNames(grid, A, B, C);
        bothCameraListsIn(asked);
        Map<String, Integer> camera = headerIds(grid);
        // Pictures from different days get different header ids, while B and C, both taken on day
        // 16, share one.
        assertNotEquals(camera.get(A), camera.get(B));
        assertEquals(camera.get(B), camera.get(C));
        // Only the first cell of each day shows the date: A shows day 15, B shows day 16, and C
        // shows none.
        assertEquals(Arrays.asList(day15, day16, null), headings(grid));

        phone(A, B, C);
        screen.findViewById(R.id.tv_downloaded).performClick();
        assertTrue(TestCamera.waitFor(() -> grid.getAdapter().getCount() == 3, 10000));
        // The phone tab gives the same pictures the same header ids as the camera tab.
        assertEquals(camera, headerIds(grid));
        assertEquals(day16, ((TaskPictureFileInfo) grid.getAdapter().getItem(names(grid).indexOf(C))).timeTitle);
    }

    @Test
    public void imageLoaderTakesMemoryThenTheKeptFileThenTheCamera() throws Exception
    {
        String kept = A;
        String remote = B;
        camera(kept, remote);
        // Only the kept picture has a file in the save folder before loading.
        Files.write(Paths.get(Constant.DOCUMENT_SAVE_PICTURE, kept), sample());
        ImageView fromFile = new ImageView(main);
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadImage(kept, fromFile, true);
        assertTrue(TestCamera.waitFor(() -> fromFile.getDrawable() != null, 10000));
        // Its file was found, so the camera was not asked for it.
        assertEquals(0, requests("GET", DOWNLOAD + kept));

        ImageView fromCamera = new ImageView(main);
        loader.loadImage(remote, fromCamera, true);
        assertTrue(TestCamera.waitFor(() -> fromCamera.getDrawable() != null, 10000));
        assertEquals(1, requests("GET", DOWNLOAD + remote));
        // A picture fetched from the camera is written to the save folder as well.
        assertTrue(new File(Constant.DOCUMENT_SAVE_PICTURE + remote).isFile());

        // With both the kept file and the camera copy gone, the memory cache is the only place a
        // third load can come from.
        new File(Constant.DOCUMENT_SAVE_PICTURE + remote).delete();
        new File(TestCamera.folder, remote).delete();
        ImageView fromMemory = new ImageView(main);
        loader.loadImage(remote, fromMemory, true);
        assertTrue(TestCamera.waitFor(() -> fromMemory.getDrawable() != null, 10000));
        // The same Bitmap instance and no new fetch show that the third load came from memory.
        assertSame(bitmap(fromCamera), bitmap(fromMemory));
        assertEquals(1, requests("GET", DOWNLOAD + remote));
    }

    /**
     * PhotoView pages show their file through ImageView.setImageURI, whose ImageDecoder
     * Robolectric's legacy graphics cannot run from a file; BitmapFactory decodes it here instead.
     */
    @Implements(ImageView.class)
    public static class FileImageView extends ShadowView
    {
        /**
         * realView is the ImageView being shadowed; the decoded bitmap replaces the URI load that
         * it cannot run.
         */
        @Implementation
        protected void setImageURI(Uri uri)
        {
            ((ImageView) realView).setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    /** The name the camera gives a picture taken on that day and hour of this test's month. */
    private static String picture(int day, int hour, String extension)
    {
        // Day and hour are filled in with two digits each, followed by four zeros; for example,
        // day 16 and hour 10 in month 3 give IMG170316100000.jpeg.
        return String.format("IMG17%02d%02d%02d0000%s", month, day, hour, extension);
    }

    /**
     * On the camera's Wi-Fi the screen asks for the camera's list twice (onCreate and onResume),
     * and each answer fills the grid whichever tab shows: wait until both are in.
     */
    private static void bothCameraListsIn(long asked) throws InterruptedException
    {
        // The screen asks twice, so this waits for at least two list requests beyond the count
        // taken before it opened.
        assertTrue(TestCamera.waitFor(() -> requests("GET", LIST) >= asked + 2, 10000));
        // The condition is never true, so this only pauses half a second while the second answer
        // reaches the grid.
        TestCamera.waitFor(() -> false, 500);
    }

    private static PictureActivity openPictures()
    {
        // A fresh Doc screen is used each time; tapping its photo entry starts the picture screen,
        // which is built from that Intent.
        DocActivity doc = Robolectric.buildActivity(DocActivity.class).setup().get();
        doc.findViewById(R.id.rl_photo).performClick();
        return Robolectric.buildActivity(PictureActivity.class, shadowOf(doc).getNextStartedActivity()).setup().get();
    }

    /** Long press on the first cell, its second item (delete), then the button labelled label. */
    private static void confirmDelete(GridView grid, int label)
    {
        grid.getChildAt(0).performLongClick();
        // The menu's second item asks for a confirmation dialog, whose buttons are then matched by
        // their label text.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
        {
            if (confirm.getButton(which).getText().toString().equals(grid.getContext().getString(label)))
            {
                confirm.getButton(which).performClick();
                return;
            }
        }
        // Reached only when neither the positive nor the negative button carries the label.
        fail("no button " + grid.getContext().getString(label));
    }

    /**
     * A pull down from the top of the grid, as a finger does it. The layout calls its listener when
     * a drawn frame ends its spinner's move; Robolectric moves the spinner without drawing, so that
     * end is delivered here.
     */
    private static void pull(ViewGroup layout) throws Exception
    {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger goes down 10 px from the top, moves down in 30 px steps from 40 to 700, which
        // is 23 moves, and lifts at 700, far enough to trigger a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 700; y += 30)
        {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        View spinner = null;
        // The spinner is found by its class's simple name; if several children match, the last one
        // is used.
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView"))
            {
                spinner = layout.getChildAt(i);
            }
        }
        View circle = spinner;
        // The test waits for the spinner's animation to finish before delivering its end, which
        // makes the layout call its refresh listener.
        assertTrue(TestCamera.waitFor(() -> circle.getAnimation() == null, 5000));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle);
    }

    private void leaveWifi()
    {
        // Wi-Fi is reported as disconnected and no network is active, so a newly opened screen
        // acts as if it were away from the camera.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
    }

    private static void waitNames(GridView grid, String... expected) throws InterruptedException
    {
        // The wait's result is ignored so that the assertion that follows reports the actual names
        // when they never match.
        TestCamera.waitFor(() -> names(grid).equals(Arrays.asList(expected)), 10000);
        assertEquals(Arrays.asList(expected), names(grid));
    }

    private static void waitDrawn(GridView grid, int cell) throws InterruptedException
    {
        // The cell must be laid out, and its picture view must hold a drawable.
        assertTrue(TestCamera.waitFor(() -> grid.getChildCount() > cell
                && ((ImageView) grid.getChildAt(cell).findViewById(R.id.iv_sticky_grid_picture)).getDrawable() != null, 10000));
    }

    private static List<String> names(GridView grid)
    {
        List<String> names = new ArrayList<>();
        // Adapter items are read in the adapter's order, including cells that are not laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            names.add(((TaskPictureFileInfo) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static Map<String, Integer> headerIds(GridView grid)
    {
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            TaskPictureFileInfo info = (TaskPictureFileInfo) grid.getAdapter().getItem(i);
            ids.put(info.name, info.headerId);
        }
        return ids;
    }

    /** The day shown above each cell of the grid, null where none shows. */
    private static List<String> headings(GridView grid) throws InterruptedException
    {
        // The test first waits until every item has a laid-out cell, so that no heading is missing
        // from the result.
        assertTrue(TestCamera.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount(), 10000));
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            TextView date = grid.getChildAt(i).findViewById(R.id.tv_sticky_grid_date);
            headings.add(date.getVisibility() == View.VISIBLE ? date.getText().toString() : null);
        }
        return headings;
    }

    private static List<String> sorted(List<String> list)
    {
        List<String> copy = new ArrayList<>(list);
        // Sorting with a null comparator uses natural string order, on a copy so the grid's own
        // order is left untouched.
        copy.sort(null);
        return copy;
    }

    private static Bitmap bitmap(ImageView view)
    {
        // Loaders set BitmapDrawables here, which lets the tests compare bitmaps by identity.
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String toast()
    {
        // The app's toasts use a custom view, so the message is read from its text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    private static long requests(String method, String path)
    {
        // Counts recorded requests whose method and path both match exactly.
        return TestCamera.camera.requests().stream().filter(r -> r.method.equals(method) && r.path.equals(path)).count();
    }

    private static void camera(String... names) throws Exception
    {
        for (String name : names)
        {
            Files.write(new File(TestCamera.folder, name).toPath(), sample());
        }
    }

    private static void phone(String... names) throws Exception
    {
        for (String name : names)
        {
            Files.write(Paths.get(Constant.DOCUMENT_LOCAL_PICTURE, name), sample());
        }
    }

    private static byte[] sample() throws Exception
    {
        // Every picture written has the same bytes, read from this sample file.
        return Files.readAllBytes(Paths.get("stubs/camera/files/IMG170315084512.jpeg"));
    }

    private static void clear(File folder)
    {
        // Depth-first recursive delete; a missing folder or a plain file lists as null and is
        // treated as empty.
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files)
        {
            clear(f);
            f.delete();
        }
    }
}
