// Stand-in for libVLC's IVLCVout: a plain replacement so the app runs without the native renderer;
// it does not decode or render video.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout
{
    interface Callback
    {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                         int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews();

    void detachViews();
}
