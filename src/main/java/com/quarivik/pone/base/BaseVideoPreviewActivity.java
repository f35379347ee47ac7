/*
 * Base screen that previews a video through LibVLC onto a SurfaceView after initVideo has stored
 * the surface and a String or Uri path. Unlike onResume in the player base, nothing here builds
 * the player on its own: the subclass calls createPlayer. onPause releases it completely. Failures
 * while building are only logged and the screen stays open. setSurfaceSize resizes the surface
 * inside a LinearLayout, centred horizontally.
 */
package com.quarivik.pone.base;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class BaseVideoPreviewActivity extends BaseActivity implements IVLCVout.Callback, LibVLC.HardwareAccelerationError {

    private final String TAG = "BaseVideoPreview";

    protected LibVLC libvlc;
    protected MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    private Object mPath;
    private int dufaHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public BaseVideoPreviewActivity() {
        super();
    }

    protected void initVideo(SurfaceView surfaceView, Object path) {
        mSurface = surfaceView;
        mSurfaceHolder = mSurface.getHolder();
        mPath = path;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The player is released, not paused, so after returning the subclass must call
        // createPlayer again.
        releasePlayer();
    }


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


    /**
     * initVideo must run first so mSurface is set. Audio is left at its default volume here.
     */
    protected void createPlayer() {
        releasePlayer();
        try {
            // Create a new media player
            libvlc = new LibVLC();
            libvlc.setOnHardwareAccelerationError(this);
            // Set up video output
            if (mSurfaceHolder == null)
                mSurfaceHolder = mSurface.getHolder();
            mSurfaceHolder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            vout.attachViews();

            Media m = null;
            if (mPath instanceof String) {
                String path = (String) mPath;
                m = new Media(libvlc, path);
            } else {
                Uri path = (Uri) mPath;
                // If building the Uri media fails, the error is logged and m stays null when
                // passed to setMedia.
                try {
                    m = new Media(libvlc, path);
                } catch (Exception e) {
                    Log.e(TAG, "Media from " + path, e);
                }

            }
            mMediaPlayer.setMedia(m);
            play();

        } catch (Exception e) {
            Log.e(TAG, "createPlayer", e);
        }
    }

    public void setDufaHeight(int dufaHeight) {
        this.dufaHeight = dufaHeight;
    }

    protected void setSurfaceSize(int width, int height) {
        // A width times height of 1 or less rejects empty or negative sizes, e.g. 0x720 gives 0. A
        // null holder also returns early, which holds before initVideo and after any release until
        // createPlayer runs.
        if (width * height <= 1 || mSurfaceHolder == null || mSurface == null )
            return;

        // LinearLayout parameters are used, so the surface's parent is taken to be a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width, height);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

    }

    protected void releasePlayer() {
        if (libvlc != null) {
            libvlc.release();
            libvlc = null;
        }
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
     * No rate limit and no isPlaying check here; each call is passed straight to the player.
     */
    protected void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    protected void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }



}
