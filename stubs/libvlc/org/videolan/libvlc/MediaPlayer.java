// Stand-in for libVLC's MediaPlayer: a plain replacement so the app runs without the native
// renderer; it does not decode or render video. It keeps the player's state, checks that the
// media's location can be reached, and reports events to the listener on the main looper.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MediaPlayer
{
    public static class Event
    {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;

        public final int type;

        Event(int type)
        {
            this.type = type;
        }
    }

    public interface EventListener
    {
        void onEvent(Event event);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    private boolean mPlaying;
    private boolean mReleased;
    private long mLength;
    /** Position in ms when playback last started or was set. */
    private long mBaseTime;
    private long mStartUptime;
    private int mVolume = 100;
    /** Bumped by every call that makes a pending start stale. */
    private int mGeneration;

    private final Runnable mEndCheck = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mPlaying || mReleased)
                return;
            if (getTime() < mLength)
            {
                scheduleEnd();
                return;
            }
            mPlaying = false;
            mBaseTime = mLength;
            dispatch(Event.EndReached);
        }
    };

    /**
     * The LibVLC argument is ignored here, so nothing ties this player to that instance or to the
     * hardware-acceleration error callback registered on it.
     */
    public MediaPlayer(LibVLC libVLC)
    {
    }

    public IVLCVout getVLCVout()
    {
        return mVout;
    }

    public void setEventListener(EventListener listener)
    {
        mListener = listener;
    }

    public void setMedia(Media media)
    {
        halt();
        mBaseTime = 0;
        mLength = 0;
        mMedia = media;
    }

    public void play()
    {
        if (mReleased || mMedia == null || mPlaying)
            return;
        final int generation = ++mGeneration;
        final Uri uri = mMedia.getUri();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only an MP4/MOV header gives a length here. Any other file, or a stream, probes
                // as 0, so getLength stays 0 and EndReached is never sent, whereas libVLC learns
                // the length of any format it can demux.
                final long length = probe(uri);
                mMainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (generation != mGeneration || mReleased)
                            return;
                        if (length < 0)
                        {
                            dispatch(Event.EncounteredError);
                            return;
                        }
                        if (length > 0)
                            mLength = length;
                        if (mLength > 0 && mBaseTime >= mLength)
                            mBaseTime = 0;
                        mPlaying = true;
                        mStartUptime = SystemClock.uptimeMillis();
                        scheduleEnd();
                        dispatch(Event.Playing);
                    }
                });
            }
        }, "MediaPlayer-probe").start();
    }

    public void pause()
    {
        boolean wasPlaying = mPlaying;
        halt();
        if (wasPlaying)
            dispatch(Event.Paused);
    }

    public void stop()
    {
        halt();
        mBaseTime = 0;
        if (mMedia != null)
            dispatch(Event.Stopped);
    }

    public void release()
    {
        halt();
        mReleased = true;
        mListener = null;
        mMedia = null;
    }

    public boolean isPlaying()
    {
        return mPlaying;
    }

    public void setVolume(int volume)
    {
        mVolume = volume;
    }

    /** Milliseconds; it advances while playing. */
    public long getTime()
    {
        if (!mPlaying)
            return mBaseTime;
        // The position is wall-clock time since the last start, not the decoder's clock as in
        // libVLC. For example, a base of 2000 ms read 1500 ms after starting gives 3500, or 3000
        // if the length is 3000.
        long time = mBaseTime + SystemClock.uptimeMillis() - mStartUptime;
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    /** Milliseconds; 0 while unknown. */
    public long getLength()
    {
        return mLength;
    }

    public void setTime(long time)
    {
        if (mLength > 0)
            time = Math.min(time, mLength);
        mBaseTime = Math.max(0, time);
        mStartUptime = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    /** Ignored while the length is unknown. */
    public void setPosition(float position)
    {
        if (mLength > 0)
            setTime((long) (position * mLength));
    }

    /** Freezes the position and drops any pending start. */
    private void halt()
    {
        mGeneration++;
        mMainHandler.removeCallbacks(mEndCheck);
        mBaseTime = getTime();
        mPlaying = false;
    }

    private void scheduleEnd()
    {
        mMainHandler.removeCallbacks(mEndCheck);
        if (mPlaying && mLength > 0)
            mMainHandler.postDelayed(mEndCheck, Math.max(0, mLength - getTime()));
    }

    private void dispatch(final int type)
    {
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mReleased && mListener != null)
                    mListener.onEvent(new Event(type));
            }
        });
    }

    /**
     * Runs off the main thread. Returns -1 when the location cannot be played, else its length in
     * ms (0 when not known). Only files and loopback hosts are reached; any other host reads as
     * unplayable.
     */
    private static long probe(Uri uri)
    {
        String scheme = uri.getScheme();
        try
        {
            if (scheme == null || scheme.equals("file"))
            {
                File file = new File(uri.getPath());
                if (!file.isFile())
                    return -1;
                try (InputStream in = new FileInputStream(file))
                {
                    return readMp4Duration(in, Long.MAX_VALUE);
                }
            }
            if (!isLoopback(uri.getHost()))
                return -1;
            if (scheme.equals("rtsp"))
            {
                // The stand-in camera has no RTSP server: a live stream counts as playable when an
                // HTTP server answers on the same host and port.
                HttpURLConnection connection = open("http://" + uri.getEncodedAuthority() + "/");
                try
                {
                    return connection.getResponseCode() > 0 ? 0 : -1;
                }
                finally
                {
                    connection.disconnect();
                }
            }
            if (scheme.equals("http") || scheme.equals("https"))
            {
                HttpURLConnection connection = open(uri.toString());
                try
                {
                    int code = connection.getResponseCode();
                    if (code != 200 && code != 206)
                        return -1;
                    return readMp4Duration(connection.getInputStream(), 16 * 1024 * 1024);
                }
                finally
                {
                    connection.disconnect();
                }
            }
        }
        catch (IOException e)
        {
        }
        return -1;
    }

    private static boolean isLoopback(String host)
    {
        return host != null && (host.equals("localhost") || host.startsWith("127.")
                || host.equals("::1") || host.equals("[::1]"));
    }

    private static HttpURLConnection open(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        return connection;
    }

    /**
     * Reads the duration from an MP4/MOV header (the mvhd box inside moov), reading at most limit
     * bytes. Returns 0 when it is not found.
     */
    private static long readMp4Duration(InputStream stream, long limit) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        long consumed = 0;
        try
        {
            while (consumed < limit)
            {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1)
                {
                    size = in.readLong();
                    header = 16;
                }
                consumed += header;
                if (type == 0x6d6f6f76) // "moov": its children follow
                    continue;
                if (type == 0x6d766864) // "mvhd"
                {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale;
                    long duration;
                    if (version == 1)
                    {
                        in.readLong();
                        in.readLong();
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readLong();
                    }
                    else
                    {
                        in.readInt();
                        in.readInt();
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readInt() & 0xffffffffL;
                    }
                    return timescale > 0 && duration > 0 ? duration * 1000 / timescale : 0;
                }
                if (size < header)
                    return 0;
                long skip = size - header;
                consumed += skip;
                while (skip > 0)
                {
                    long skipped = in.skip(skip);
                    if (skipped <= 0)
                    {
                        if (in.read() < 0)
                            return 0;
                        skipped = 1;
                    }
                    skip -= skipped;
                }
            }
        }
        catch (EOFException e)
        {
        }
        return 0;
    }

    /**
     * attachViews reports onSurfacesCreated at once, even with no view set, and onNewLayout is
     * never called, since no video size is ever known; libVLC reports a layout once it learns the
     * video's size.
     */
    private static final class VideoOutput implements IVLCVout
    {
        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mVideoView;
        private boolean mAttached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView)
        {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void addCallback(Callback callback)
        {
            if (!mCallbacks.contains(callback))
                mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback)
        {
            mCallbacks.remove(callback);
        }

        @Override
        public void attachViews()
        {
            if (mAttached)
                return;
            mAttached = true;
            for (Callback callback : new ArrayList<>(mCallbacks))
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews()
        {
            if (!mAttached)
                return;
            mAttached = false;
            for (Callback callback : new ArrayList<>(mCallbacks))
                callback.onSurfacesDestroyed(this);
        }
    }
}
