// Stand-in for libVLC's Media: a plain replacement so the app runs without the native renderer;
// it does not decode or render video. It only remembers the media's location.
package org.videolan.libvlc;

import android.net.Uri;

public class Media
{
    private final Uri mUri;

    /**
     * path is a local file path, or a URL when it carries a scheme.
     */
    public Media(LibVLC libVLC, String path)
    {
        if (path.contains("://"))
            mUri = Uri.parse(path);
        else
            mUri = Uri.fromFile(new java.io.File(path));
    }

    public Media(LibVLC libVLC, Uri uri)
    {
        if (uri == null)
            throw new IllegalArgumentException("uri is null");
        mUri = uri;
    }

    Uri getUri()
    {
        return mUri;
    }
}
