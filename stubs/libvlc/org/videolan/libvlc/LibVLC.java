// Stand-in for libVLC's LibVLC: a plain replacement so the app runs without the native renderer;
// it does not decode or render video.
package org.videolan.libvlc;

public class LibVLC
{
    public interface HardwareAccelerationError
    {
        void eventHardwareAccelerationError();
    }

    // Kept only so the caller's registration has a home; the stand-in never uses hardware decoding.
    private HardwareAccelerationError mHardwareAccelerationError;

    public LibVLC()
    {
    }

    public void setOnHardwareAccelerationError(HardwareAccelerationError error)
    {
        mHardwareAccelerationError = error;
    }

    public void release()
    {
        mHardwareAccelerationError = null;
    }
}
