/*
 * Tests the normal and emergency video lists opened from the Doc tab, the player, the download
 * manager and FileInfoManager under Robolectric, against TestCamera serving videos from its
 * folder. Setup empties the camera folder and the phone's video folder, then copies A, B and E
 * onto the camera. Tests that need the camera call TestCamera.goOnline before opening a screen;
 * the others see only the phone. A video counts as downloaded through its phone file together with
 * its TaskVideoFileInfo record, which phoneVideo, downloads and deletes create or remove. Rows are
 * found by the day and time line their name yields. Asynchronous steps are awaited by polling
 * rows, files, records or the camera's recorded requests.
 */
package com.quarivik.pone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivik.pone.UI.Activity.DocActivity;
import com.quarivik.pone.UI.Activity.EmergencyVedioActivity;
import com.quarivik.pone.UI.Activity.NormalVideoActivity;
import com.quarivik.pone.UI.Activity.VideoActivity;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.FileInfoManager;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.TaskVideoFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.quarivik.pone.TestCamera.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorded-video screens opened from the Doc tab, against the stand-in camera serving
 * stubs/camera/files (A and B normal, E emergency) and videos a test adds; large sparse ones where
 * a download must still run when the test acts. PHONE is only ever on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedVideosTest
{
    private static final File SAMPLES = new File("stubs/camera/files");
    /**
     * Names begin with yyMMddHHmmss. The _N and _E_ endings mark normal and emergency videos; only
     * E is emergency.
     */
    private static final String A = "170315083000_N.mp4", B = "170316091500_N.mp4", E = "170316101000_E_.mp4";
    private static final String C = "170317120000_N.mp4", PHONE = "170314070000_N.mp4";

    @Before
    public void setUp() throws Exception
    {
        TestCamera.start(SAMPLES);
        // Only files are deleted, so any subfolders, including the thumbnail folder, are left in
        // place.
        for (File dir : new File[] {TestCamera.folder, new File(Constant.DOCUMENT_VIDEO)})
        {
            dir.mkdirs();
            Arrays.stream(dir.listFiles()).filter(File::isFile).forEach(File::delete);
        }
        for (String name : new String[] {A, B, E})
        {
            // Copies rather than moves, because the sample folder must stay intact for later
            // tests.
            Files.copy(new File(SAMPLES, name).toPath(), onCamera(name).toPath());
        }
    }

    @After
    public void tearDown()
    {
        // Removes everything in the phone's video folder; TaskVideoFileInfo records are not
        // touched here.
        Arrays.stream(new File(Constant.DOCUMENT_VIDEO).listFiles()).forEach(File::delete);
    }

    @Test
    public void normalListShowsCameraAndPhoneTabsWithDayAndTimeAndRefreshes() throws Exception
    {
        TestCamera.goOnline();
        phoneVideo(PHONE, new byte[100]);
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        // The camera tab lists videos newest first, so B appears above A.
        assertRows(list, B, A);
        // The row line for B, built from its name: 2017/03/16 then 09:15:00.
        assertEquals("2017/03/16\n09:15:00", rows(list).get(0));
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, PHONE);
        // C is added to the camera after the screen opened, so it appears only once the list is
        // refreshed.
        Files.write(onCamera(C).toPath(), new byte[100]);
        videos.findViewById(R.id.tv_undownload).performClick();
        // The refresh is triggered by calling the screen's public listener field directly, not
        // through a gesture.
        videos.refreshListener.onRefresh();
        assertRows(list, C, B, A);
    }

    @Test
    public void emergencyListShowsLockedRowsInBothTabs() throws Exception
    {
        TestCamera.goOnline();
        String phone = "170313060000_E_.mp4";
        phoneVideo(phone, new byte[100]);
        EmergencyVedioActivity videos = open(R.id.rl_emergency_video, EmergencyVedioActivity.class);
        ListView list = videos.findViewById(R.id.lv_e_video);
        assertRows(list, E);
        // Emergency rows show the lock icon on both the camera tab and the phone tab.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_emerg_lock).getVisibility());
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, phone);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_emerg_lock).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsComeFromTheCameraAndAreKeptOnThePhone() throws Exception
    {
        TestCamera.goOnline();
        String name = "170318110000_N.mp4";
        Files.write(onCamera(name).toPath(), new byte[100]);
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, name, B, A);
        ImageView thumb = row(list, name).findViewById(R.id.videoItem_img);
        // The thumbnail is kept under the thumb folder, named after the video with a .jpeg
        // extension.
        File kept = new File(Constant.DOCUMENT_ROOT, "thumb/170318110000_N.jpeg");
        String asked = "/api/v1/files/videos/170318110000_N.mp4/thumb/1";
        assertTrue(waitFor(() -> thumb.getDrawable() != null && kept.length() > 0, 10000));
        assertTrue(TestCamera.camera.requests().stream().anyMatch(r -> r.path.equals(asked)));
        // Shown again, the thumbnail comes from the kept file, the camera is not asked again.
        ListView again = open(R.id.rl_video, NormalVideoActivity.class).findViewById(R.id.lv_normal_video);
        assertRows(again, name, B, A);
        ImageView thumbAgain = row(again, name).findViewById(R.id.videoItem_img);
        assertTrue(waitFor(() -> thumbAgain.getDrawable() != null, 10000));
        // Opening the list a second time still leaves a single thumbnail request on record.
        assertEquals(1, TestCamera.camera.requests().stream().filter(r -> r.path.equals(asked)).count());
    }

    /** Off the camera, a delete from camera and phone drops the record; on it, a refresh lists the camera's. */
    @Test
    public void emergencyListOpenedOffTheCameraDeletesAndThenRefreshesOnIt() throws Exception
    {
        String phone = "170313060000_E_.mp4";
        phoneVideo(phone, new byte[100]);
        // No goOnline here, so the screen starts off the camera.
        EmergencyVedioActivity videos = open(R.id.rl_emergency_video, EmergencyVedioActivity.class);
        ListView list = videos.findViewById(R.id.lv_e_video);
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, phone);
        row(list, phone).findViewById(R.id.iv_delete).performClick();
        // Deleting from both places removes the phone file and its record.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_local_online_video).performClick();
        assertRows(list);
        assertFalse(onPhone(phone).exists() || recorded(phone));
        TestCamera.goOnline();
        // The camera comes up and the screen is told that it has joined the camera's Wi-Fi before
        // the refresh.
        TestCamera.joinWifi(videos);
        videos.findViewById(R.id.tv_undownload).performClick();
        videos.refreshListener.onRefresh();
        assertRows(list, E);
    }

    @Test
    public void offTheCameraOnlyThePhoneVideosShowEvenAfterARefresh() throws Exception
    {
        phoneVideo(PHONE, new byte[100]);
        phoneVideo("170313060000_E_.mp4", new byte[100]);
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        videos.refreshListener.onRefresh();
        // Runs whatever the refresh posted, so an empty count means nothing arrived rather than
        // nothing arriving yet.
        shadowOf(videos.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        videos.findViewById(R.id.tv_downloaded).performClick();
        // The emergency video on the phone is not part of the normal list.
        assertRows(list, PHONE);
    }

    @Test
    public void downloadLandsOnThePhoneWithItsRecordAndMovesToTheDownloadedTab() throws Exception
    {
        TestCamera.goOnline();
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, B, A);
        row(list, B).findViewById(R.id.iv_download).performClick();
        File file = onPhone(B);
        // The download is finished only when all of the file is present, its record exists and the
        // row offers sharing; B's camera copy is 20000 bytes.
        assertTrue(waitFor(() -> file.length() == 20000 && recorded(B)
                && row(list, B).findViewById(R.id.iv_share).getVisibility() == View.VISIBLE, 10000));
        // The downloaded bytes match the camera copy exactly.
        assertArrayEquals(bytes(onCamera(B)), bytes(file));
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, B);
        videos.findViewById(R.id.tv_undownload).performClick();
        assertRows(list, A);
    }

    @Test
    public void whileTwoDownloadsRunAThirdAndDeletingAreRefusedAndTapsPause() throws Exception
    {
        TestCamera.goOnline();
        String first = large("170318080000_N.mp4"), second = large("170318090000_N.mp4");
        // A is removed from the camera so the rows are only the two large videos and B, which all
        // fit on screen.
        onCamera(A).delete();
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, second, first, B);
        row(list, first).findViewById(R.id.iv_download).performClick();
        waitForDownload(first);
        row(list, second).findViewById(R.id.iv_download).performClick();
        waitForDownload(second);
        // Both rows show a percentage, so two downloads are running at once.
        assertTrue(downloading(row(list, first)) && downloading(row(list, second)));
        row(list, B).findViewById(R.id.iv_download).performClick();
        // A third download is refused with a toast while two are running.
        assertTrue(ShadowToast.showedCustomToast(videos.getString(R.string.only_two_download), R.id.tv_toast_msg));
        row(list, B).findViewById(R.id.iv_delete).performClick();
        // Deleting is refused as well while downloads run.
        assertTrue(ShadowToast.showedCustomToast(videos.getString(R.string.undelete_tip), R.id.tv_toast_msg));
        // Tapping a running row's tip pauses its download.
        row(list, first).findViewById(R.id.tView_downloadTip).performClick();
        row(list, second).findViewById(R.id.tView_downloadTip).performClick();
        assertFalse(VideoDownloadTaskManager.getInstance().isDownloading());
        assertTrue(waitFor(() -> !downloading(row(list, first)) && !downloading(row(list, second)), 10000));
        for (String name : new String[] {first, second})
        {
            // Each paused file stays shorter than its camera copy, and no record is written for
            // it.
            assertTrue(onPhone(name).length() < onCamera(name).length());
            assertFalse(recorded(name));
        }
    }

    @Test
    public void playsADownloadedVideoWithPauseSeekTimesAndBack() throws Exception
    {
        // The header sets a duration of 10 s, which is shown as 0:10.
        phoneVideo(PHONE, mp4(10000));
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, PHONE);
        row(list, PHONE).findViewById(R.id.videoItem_img_state).performClick();
        VideoActivity video = player().get();
        TextView time = video.findViewById(R.id.tv_video_time), length = video.findViewById(R.id.tv_video_timeLength);
        // Playback is allowed to reach 0:03 before it is paused.
        assertTrue(waitFor(() -> text(length).equals("0:10") && text(time).equals("0:03"), 10000));
        video.findViewById(R.id.video_paly).performClick();
        long paused = System.currentTimeMillis();
        // The player takes no second start within a second of the last one (real time).
        assertTrue(waitFor(() -> System.currentTimeMillis() - paused > 1100, 5000));
        // Two seconds of main-looper time pass while paused, and the shown time stays at 0:03.
        shadowOf(video.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:03", text(time));
        SeekBar seekBar = video.findViewById(R.id.sb_video_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        // Dragging the seek bar shows the target time, 7000 ms as 0:07, before the drag is
        // released.
        seek.onProgressChanged(seekBar, 7000, true);
        assertEquals("0:07", text(time));
        seek.onStopTrackingTouch(seekBar);
        // After release, playback resumes from the sought point and the time reaches 0:08.
        assertTrue(waitFor(() -> text(time).equals("0:08"), 5000));
        video.findViewById(R.id.btn_video_back).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void streamsACameraVideoLockedWhileItPlays() throws Exception
    {
        TestCamera.goOnline();
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, B, A);
        row(list, B).findViewById(R.id.videoItem_img_state).performClick();
        // A camera video's player is started through the application rather than the list screen,
        // and only after the camera answers.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        ActivityController<VideoActivity> player = player();
        TextView time = player.get().findViewById(R.id.tv_video_time);
        // While the video streams, the camera marks B as protect.
        assertTrue(waitFor(() -> text(time).equals("0:02") && "protect".equals(lockOf(B)), 10000));
        player.get().findViewById(R.id.btn_video_back).performClick();
        // Destroying the player lets the camera return B's mark to normal.
        player.pause().stop().destroy();
        assertTrue(waitFor(() -> "normal".equals(lockOf(B)), 10000));
    }

    @Test
    public void aRowReusedBeforeTheCameraAnswersStillPlaysAndDownloadsTheTappedVideo() throws Exception
    {
        TestCamera.goOnline();
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, B, A);
        View row = row(list, B);
        // Each tap is followed at once by the list reusing B's row for A, as a scroll does.
        row.findViewById(R.id.videoItem_img_state).performClick();
        // Position 1 is A, so the row that B was tapped on now shows A.
        list.getAdapter().getView(1, row, list);
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        // The player still receives B, the video that was tapped.
        assertEquals(B, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("VIDEO_NAME"));
        // The row is rebound to B for the download tap, then rebound to A right after it.
        list.getAdapter().getView(0, row, list);
        row.findViewById(R.id.iv_download).performClick();
        list.getAdapter().getView(1, row, list);
        assertTrue(waitFor(() -> recorded(B), 10000));
        // Only B is downloaded; A gets no phone file and no record.
        assertFalse(onPhone(A).exists() || recorded(A));
    }

    @Test
    public void deletesACameraVideoThroughItsDialog() throws Exception
    {
        TestCamera.goOnline();
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, B, A);
        // Deleting from the camera only removes B's camera copy, so the row leaves the camera tab.
        delete(list, B, R.id.delete_online_video);
        assertRows(list, A);
        assertFalse(onCamera(B).exists());
    }

    @Test
    public void sharesAndSavesADownloadedVideoAfterTheirDialogs() throws Exception
    {
        phoneVideo(PHONE, new byte[100]);
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, PHONE);
        String path = Constant.DOCUMENT_VIDEO + PHONE;
        row(list, PHONE).findViewById(R.id.iv_share).performClick();
        // Sharing asks first; the positive button then starts a chooser around a SEND intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_positive).performClick();
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The shared stream is a file URI for the phone's copy.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        row(list, PHONE).findViewById(R.id.iv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_positive).performClick();
        // Saving hands the path to the media scanner and shows the success toast.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(ShadowToast.showedCustomToast(videos.getString(R.string.download_success), R.id.tv_toast_msg));
    }

    @Test
    public void exitWhileDownloadingAsksThenDeletesPartialFilesAndEnds() throws Exception
    {
        TestCamera.goOnline();
        // A is already complete on the phone, so the camera tab lists only the large video and B.
        phoneVideo(A, bytes(onCamera(A)));
        String large = large("170318100000_N.mp4");
        DocActivity doc = Robolectric.buildActivity(DocActivity.class).setup().get();
        NormalVideoActivity videos = open(doc, R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, large, B);
        row(list, large).findViewById(R.id.iv_download).performClick();
        waitForDownload(large);
        // The first back press only shows a toast asking to press again.
        doc.onBackPressed();
        assertTrue(ShadowToast.showedCustomToast(doc.getString(R.string.isexit), R.id.tv_toast_msg));
        // The second back press asks for confirmation because a download is running.
        doc.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(doc.getString(R.string.dialog_tip), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(doc.getMainLooper()).idle();
        // Confirming deletes the unfinished file but keeps the complete one, A.
        assertFalse(onPhone(large).exists());
        assertTrue(onPhone(A).exists());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(doc.isFinishing());
        // The process would be gone now; here the download still runs, so stop it.
        row(list, large).findViewById(R.id.tView_downloadTip).performClick();
    }

    @Test
    public void aPartialFileResumesWithRange() throws Exception
    {
        TestCamera.goOnline();
        byte[] video = bytes(onCamera(A));
        File file = onPhone(A);
        // The phone holds only the first 5000 bytes of A and no record for it.
        Files.write(file.toPath(), Arrays.copyOf(video, 5000));
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        assertRows(list, B, A);
        TextView tip = row(list, A).findViewById(R.id.tView_downloadTip);
        // A partial file without a record makes the row offer to continue the download.
        assertEquals(videos.getString(R.string.download_next), text(tip));
        tip.performClick();
        assertTrue(waitFor(() -> recorded(A), 10000));
        // The finished file equals the camera copy byte for byte.
        assertArrayEquals(video, bytes(file));
    }

    @Test
    public void deleteChoicesForADownloadedVideo() throws Exception
    {
        TestCamera.goOnline();
        Files.write(onCamera(C).toPath(), new byte[100]);
        for (String name : new String[] {A, B, C})
        {
            phoneVideo(name, bytes(onCamera(name)));
        }
        NormalVideoActivity videos = open(R.id.rl_video, NormalVideoActivity.class);
        ListView list = videos.findViewById(R.id.lv_normal_video);
        videos.findViewById(R.id.tv_downloaded).performClick();
        assertRows(list, C, B, A);
        row(list, C).findViewById(R.id.iv_delete).performClick();
        // Cancel closes the dialog without deleting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        delete(list, C, R.id.delete_online_video);
        // After a camera-only delete, C's phone copy keeps its row on the phone tab.
        assertRows(list, C, B, A);
        assertFalse(onCamera(C).exists());
        delete(list, B, R.id.delete_local_video);
        assertRows(list, C, A);
        // A phone-only delete removes the file and the record of B but leaves the camera copy.
        assertFalse(onPhone(B).exists() || recorded(B));
        assertTrue(onCamera(B).exists());
        delete(list, A, R.id.delete_local_online_video);
        assertRows(list, C);
        assertFalse(onPhone(A).exists() || onCamera(A).exists() || recorded(A));
        videos.findViewById(R.id.tv_undownload).performClick();
        // Only B is left on the camera without a phone copy, so it alone returns to the camera
        // tab.
        assertRows(list, B);
    }

    @Test
    public void fileInfoManagerMergesPhoneAndCameraListsAndSplitsOffEmergencies() throws Exception
    {
        TestCamera.goOnline();
        Files.write(onCamera(C).toPath(), new byte[100]);
        phoneVideo(A, bytes(onCamera(A)));
        phoneVideo(PHONE, new byte[100]);
        phoneVideo(E, bytes(onCamera(E)));
        // A partial B with no record on the phone.
        Files.write(onPhone(B).toPath(), new byte[5000]);
        List<TaskVideoFileInfo> normal = new ArrayList<>(), emergency = new ArrayList<>();
        FileInfoManager files = FileInfoManager.getInstance();
        // Collects the normal list once FileInfoManager delivers it; the timeout and error
        // callbacks are left empty.
        files.setOnVideoListInitListener(new FileInfoManager.OnVideoListInitListener()
        {
            public void onVideoListInit(List<TaskVideoFileInfo> list)
            {
                normal.addAll(list);
            }

            public void onVideoListInitTimeout()
            {
            }

            public void onVideoListInitError()
            {
            }
        });
        files.getNormalVideoInfo();
        assertTrue(waitFor(() -> !normal.isEmpty(), 10000));
        Map<String, VideoItemType> expected = new HashMap<>();
        // Complete, recorded files are Local whether or not the camera still has them; the partial
        // B is Pause; C, on the camera only, is Servert.
        expected.put(A, VideoItemType.Local);
        expected.put(PHONE, VideoItemType.Local);
        expected.put(B, VideoItemType.Pause);
        expected.put(C, VideoItemType.Servert);
        assertEquals(expected, types(normal));
        files.setOnEmergencyListInitListener(emergency::addAll);
        files.getEVideoInfoList();
        assertTrue(waitFor(() -> !emergency.isEmpty(), 10000));
        // The emergency video appears only on the emergency list, where it is Local.
        assertEquals(Collections.singletonMap(E, VideoItemType.Local), types(emergency));
    }

    private static Map<String, VideoItemType> types(List<TaskVideoFileInfo> list)
    {
        Map<String, VideoItemType> types = new HashMap<>();
        // Asserting that each put returns null makes a name listed twice fail the test.
        list.forEach(info -> assertEquals(null, types.put(info.name, info.videoItemType)));
        return types;
    }


    private static <T extends Activity> T open(int entry, Class<T> screen)
    {
        // Each call builds a fresh Doc screen to open from.
        return open(Robolectric.buildActivity(DocActivity.class).setup().get(), entry, screen);
    }

    /** Opens a list from the Doc tab as a tap on its entry does. */
    private static <T extends Activity> T open(DocActivity doc, int entry, Class<T> screen)
    {
        doc.findViewById(entry).performClick();
        Intent intent = shadowOf(doc).getNextStartedActivity();
        // Fails if the tap started a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the player a row asked for, as the system starts it. */
    private static ActivityController<VideoActivity> player()
    {
        // Takes the Intent started through the application, which is where rows start the player.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /**
     * Deletes a row through its dialog and waits until the camera's answer to the list the screen
     * then asks for has reached the screen (the screen appends each answer it gets).
     */
    private static void delete(ListView list, String name, int choice) throws Exception
    {
        // The test waits for any earlier list answer first, so that the request baseline and the
        // loading flag both belong to the delete.
        assertTrue(waitFor(() -> !loading(list), 10000));
        long lists = listRequests();
        row(list, name).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The delete is complete once a newer list request has been made and its answer has been
        // handled.
        assertTrue(waitFor(() -> listRequests() > lists && !loading(list), 10000));
    }

    /** The screen of the list still waits for the camera's answer to its last list request. */
    private static boolean loading(ListView list)
    {
        try
        {
            // Reads the private field declared on NormalVideoActivity from the list's screen, so
            // the list's context must be that screen.
            Field loading = NormalVideoActivity.class.getDeclaredField("isLoadingMore");
            loading.setAccessible(true);
            return (Boolean) loading.get(list.getContext());
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    private static long listRequests()
    {
        return TestCamera.camera.requests().stream().filter(r -> r.path.equals("/api/v1/files/videos")).count();
    }

    /** The camera's lock mark of a video, from its list. */
    private static String lockOf(String name)
    {
        try (InputStream in = new URL("http://" + Constant.IPAddress + "/api/v1/files/videos").openStream())
        {
            // Expects the name to be followed immediately by its protectattr field in the JSON;
            // any failure or a missing match returns null, which lets waitFor keep polling.
            Matcher m = Pattern.compile("\"name\":\"" + name + "\",\"protectattr\":\"(\\w+)\"").matcher(new String(in.readAllBytes()));
            return m.find() ? m.group(1) : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** A downloaded video on the phone: its file and its record, dated as the camera dates it. */
    private static void phoneVideo(String name, byte[] content) throws Exception
    {
        Files.write(onPhone(name).toPath(), content);
        TaskVideoFileInfo info = new TaskVideoFileInfo();
        info.name = name;
        info.size = content.length;
        info.createtime = new Date(new SimpleDateFormat("yyMMddHHmmss").parse(name).getTime() / 1000 + 28800);
        TaskVideoFileInfo.save(info);
    }

    private static File onCamera(String name)
    {
        return new File(TestCamera.folder, name);
    }

    private static File onPhone(String name)
    {
        return new File(Constant.DOCUMENT_VIDEO, name);
    }

    private static byte[] bytes(File file) throws Exception
    {
        return Files.readAllBytes(file.toPath());
    }

    /** A large sparse video on the camera, so that its download still runs when the test acts. */
    private static String large(String name) throws Exception
    {
        try (RandomAccessFile file = new RandomAccessFile(onCamera(name), "rw"))
        {
            // The file is made 2,000,000,000 bytes long without writing its content, so it is far
            // too large to finish while the test runs.
            file.setLength(2_000_000_000L);
        }
        return name;
    }

    /** Waits until the camera is asked for the file and its first bytes are on the phone. */
    private static void waitForDownload(String name) throws Exception
    {
        assertTrue(waitFor(() -> TestCamera.camera.requests().stream()
                .anyMatch(r -> r.path.equals("/api/v1/files/download/" + name)) && onPhone(name).length() > 0, 10000));
    }

    /** The row shows a download's progress. */
    private static boolean downloading(View row)
    {
        TextView tip = row.findViewById(R.id.tView_downloadTip);
        // A row is downloading when its tip is visible and ends with a percent sign.
        return tip.getVisibility() == View.VISIBLE && text(tip).endsWith("%");
    }

    private static boolean recorded(String name)
    {
        // Searches every saved record for one with this name.
        return TaskVideoFileInfo.listAll(TaskVideoFileInfo.class).stream().anyMatch(r -> name.equals(r.name));
    }

    /** The header of an MP4 file that lasts the given milliseconds. */
    private static byte[] mp4(int millis)
    {
        ByteBuffer box = ByteBuffer.allocate(36);
        // An MP4 moov box of 36 bytes holding an mvhd box of 28 bytes: version and flags, creation
        // time, modification time, a timescale of 1000 units per second and then the duration.
        box.putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes());
        return box.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis).array();
    }

    private static String text(TextView view)
    {
        return view.getText().toString();
    }

    /** The rows' date and time lines, top to bottom. */
    private static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Only rows that are laid out are read, in order from the top.
            rows.add(text(list.getChildAt(i).findViewById(R.id.tv_video_time)));
        }
        return rows;
    }

    /** The line a row shows for a video: its day and its time, both from its name. */
    private static String line(String name)
    {
        // Splits the name's first 12 digits into a date line and a time line; for example,
        // 170315083000_N.mp4 gives 2017/03/15 and then 08:30:00.
        return "20" + name.substring(0, 2) + "/" + name.substring(2, 4) + "/" + name.substring(4, 6) + "\n"
                + name.substring(6, 8) + ":" + name.substring(8, 10) + ":" + name.substring(10, 12);
    }

    private static void assertRows(ListView list, String... names) throws Exception
    {
        List<String> expected = new ArrayList<>();
        Arrays.stream(names).forEach(name -> expected.add(line(name)));
        // The wait's result is ignored so that the assertion that follows reports the actual rows.
        waitFor(() -> rows(list).equals(expected), 10000);
        assertEquals(expected, rows(list));
    }

    private static View row(ListView list, String name)
    {
        int i = rows(list).indexOf(line(name));
        // Fails, listing the rows shown, when the video has no laid-out row.
        assertTrue("no row " + name + " in " + rows(list), i >= 0);
        return list.getChildAt(i);
    }
}
