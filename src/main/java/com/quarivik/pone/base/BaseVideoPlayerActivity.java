/*
 * Base screen that plays one video through LibVLC onto a SurfaceView. A subclass calls initVideo
 * with the surface and a String or Uri path before the first onResume. Each onResume tears down
 * and rebuilds the LibVLC instance and player, attaches the surface, loads the media with volume 0
 * and starts playback. onPause only pauses; onDestroy and a hardware-acceleration error release
 * everything. play and seek drop calls that come too soon after earlier ones, and the media length
 * is cached once it is known.
 */
package com.quarivik.pone.base;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class BaseVideoPlayerActivity extends BaseActivity implements IVLCVout.Callback, LibVLC.HardwareAccelerationError {

    private final String TAG = "BaseVideoPlayerActivity";

    protected LibVLC libvlc;
    protected MediaPlayer mMediaPlayer = null;

    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    private Object mPath;

    ExecutorService openVideoThread = Executors.newSingleThreadExecutor();
    /**
     * Timestamps in milliseconds of the last play request and the last accepted seek, used by the
     * rate limits in play and seek.
     */
    long playTime;
    long seekTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // createPlayer releases first, so every resume starts from a fresh LibVLC and player.
        createPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Required by the output callback; layout and surface events are ignored, so nothing here
     * resizes the surface.
     */
    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                            int visibleHeight, int sarNum, int sarDen) {
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Handle libVLC asynchronous events
     */
    @Override
    public void eventHardwareAccelerationError() {
        Log.e(TAG, "Error with hardware acceleration");
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    protected void initVideo(SurfaceView surfaceView, Object path) {
        mSurface = surfaceView;
        mSurfaceHolder = mSurface.getHolder();
        mPath = path;
    }

    private void createPlayer() {
        releasePlayer();
        try {
            // Create a new media player
            libvlc = new LibVLC();
            libvlc.setOnHardwareAccelerationError(this);
            // Set up video output
            if (mSurfaceHolder == null)
                mSurfaceHolder = mSurface.getHolder();
            // releasePlayer nulls the holder, so it is fetched again above before the screen is
            // kept on.
            mSurfaceHolder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setVolume(0);
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            vout.attachViews();

            Media m;
            // Any path that is not a String is cast to Uri. Another type throws here, is logged in
            // the catch below, and the activity finishes.
            if (mPath instanceof String) {
                String path = (String) mPath;
                m = new Media(libvlc, path);
            } else {
                Uri path = (Uri) mPath;
                m = new Media(libvlc, path);
            }

            mMediaPlayer.setMedia(m);
            play();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            finish();
        }
    }

    /**
     * Every step is null-checked, so this also runs harmlessly when nothing was created yet, as on
     * the first createPlayer call.
     */
    private void releasePlayer() {
        if (libvlc != null) {
            libvlc.release();
            libvlc = null;
        }
        stop();
        if (mMediaPlayer != null) {
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mSurfaceHolder = null;
    }

    /**
     * A play is sent only if more than 1000 ms passed since the previous call, and playTime is
     * updated even when the call is dropped. Example: calls at 5000 and 5800 with playTime 4500
     * are both skipped, because each gap is under 1000.
     */
    protected void play() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            long playTimeTemp = System.currentTimeMillis();
            if ((playTimeTemp - playTime) > 1000) {
                mMediaPlayer.play();
            }
            playTime = playTimeTemp;
        }
    }

    protected void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    protected void stop() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    Runnable playRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMediaPlayer.play();
        }
    };

    long length = 0;

    /**
     * The first nonzero length is kept for good. While the player still reports 0, it is asked
     * again on each call.
     */
    protected long getMediaPlayerLength() {
        if (mMediaPlayer != null && length == 0) {
            length = mMediaPlayer.getLength();
        }
        return length;
    }

    protected void seek(long time) {
        seek(time, getMediaPlayerLength());
    }

    /**
     * A length of 0 means delta is set as an absolute time in ms. Otherwise it becomes a fraction,
     * so 30000 of 120000 gives 0.25. Those seeks are limited to one per 1500 ms, and a dropped
     * seek does not move seekTime.
     */
    private void seek(long delta, float length) {
        if (this.mMediaPlayer != null) {
            if (length == 0f) {
                mMediaPlayer.setTime(delta);
            } else {
                long seekTimeTemp = System.currentTimeMillis();
                if ((seekTimeTemp - seekTime) > 1500) {
                    mMediaPlayer.setPosition(delta / length);
                    seekTime = seekTimeTemp;
                }

            }
        }
    }


}
