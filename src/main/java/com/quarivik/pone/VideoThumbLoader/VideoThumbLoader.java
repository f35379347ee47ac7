/*
 * Loads video thumbnails into ImageViews, keyed by the video name without its extension. loadThumb
 * tags the view with that stripped name and checks an in-memory LruCache. On a miss it starts a
 * new thread that reads a .jpeg under Constant.DOCUMENT_THUMB or, if that file is missing or
 * empty, downloads the thumbnail from the server, decodes it at the view's size and saves it as
 * that .jpeg. Results are posted to the main looper and, on a miss, drawn only while the view's
 * tag still matches. All callers share one instance from getInstance; saveFile is a separate
 * helper that copies a stream to a path.
 */
package com.quarivik.pone.VideoThumbLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.quarivik.pone.R;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.imageloader.ImageSizeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoThumbLoader {

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static VideoThumbLoader thumbLoader;

    // 存储图片的容器
    private LruCache<String, Bitmap> videoImagesCache;
    public static VideoThumbLoader getInstance() {
        if (thumbLoader == null) {
            thumbLoader = new VideoThumbLoader();
        }
        return thumbLoader;
    }

    /**
     * Capacity is a fifth of the heap's current size in bytes: with a 50 MB heap it is 10 MB, and
     * entries past that are evicted least recently used first.
     */
    private VideoThumbLoader(){
        // 使用总内存的1/5作为图片缓存
        videoImagesCache =
                new LruCache<String, Bitmap>(
                        (int) (Runtime.getRuntime().totalMemory() / 5)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // 该方法会返回图片的内存字节数
                        return value.getByteCount();
                    }
                };

    }

    public void loadThumb(ImageView imageView, String imageName, final int position) {
        // Strips the last extension, so "clip.mp4" gives "clip". imageName must contain a dot;
        // without one lastIndexOf returns -1 and substring throws.
        final String strThumb = imageName.substring(0, imageName.lastIndexOf('.'));
        System.out.println(strThumb);
        // Tag, cache key and disk file name all use the stripped name, so the .jpeg file and the
        // cache entry stay in step.
        imageView.setTag(R.id.imageName, strThumb);
        Bitmap bitmap = videoImagesCache.get(strThumb);

        final File file = new File(Constant.DOCUMENT_THUMB
                + strThumb + ".jpeg");

        if (null == bitmap) {
            // Each miss starts its own thread, and the disk read happens there too, so the calling
            // thread never decodes.
            new Thread() {
                @Override
                public final void run() {
                    if (file.exists() && file.length() > 0) {
                        // Decoded at full size; if the file does not decode, nothing is posted and
                        // no download is tried.
                        final Bitmap bt = BitmapFactory
                                .decodeFile(Constant.DOCUMENT_THUMB
                                        + strThumb + ".jpeg");
                        if (bt != null) {
                            videoImagesCache.put(strThumb, bt);
                            new Handler(imageView.getContext().getMainLooper()) {
                                public void handleMessage(Message message) {
                                    if (imageView.getTag(R.id.imageName).equals(strThumb)) {
                                        imageView.setImageBitmap(bt);
                                    }

                                }
                            }.sendMessage(Message.obtain());
                        }

                    } else {
                        // The URL is rebuilt with ".mp4" whatever the original extension was, so
                        // "clip.mov" requests /api/v1/files/videos/clip.mp4/thumb/1.
                        final Bitmap bt1 = downloadImgByUrl("http://" + Constant.IPAddress
                                        + "/api/v1/files/" + "videos" + "/" + strThumb + ".mp4"
                                        + "/thumb/1",
                                imageView, strThumb);
                        if (bt1!=null){
                            // Saved to disk only; the cache is filled when a later loadThumb reads
                            // this file back.
                            saveBitmapFile(bt1, strThumb + ".jpeg", Constant.DOCUMENT_THUMB);
                        }
                        // Posted even when bt1 is null, which clears the view if it still carries
                        // this name.
                        new Handler(imageView.getContext().getMainLooper()) {
                            public void handleMessage(Message message) {
                                if (imageView.getTag(R.id.imageName).equals(strThumb)) {
                                    imageView.setImageBitmap(bt1);
                                }

                            }
                        }.sendMessage(Message.obtain());
                    }
                }
            }.start();
        }
        else{
            // The cache hit is posted to the main looper and drawn without comparing the tag.
            new Handler(imageView.getContext().getMainLooper()) {
                public void handleMessage(Message message) {
                    imageView.setImageBitmap(bitmap);
                }
            }.sendMessage(Message.obtain());
        }
    }


    /**
     * Copies is into PATHNAME in 10 KB chunks, appending when append is true. Returns false if is
     * is null, if PATHNAME has no '/', or on any IOException, and true otherwise. Only the output
     * stream is closed here; the caller keeps ownership of is.
     */
    public boolean saveFile(InputStream is, String PATHNAME, boolean append) {
        if (is == null || !PATHNAME.contains("/"))
            return false;
        // The parent folder is the text before the last '/': "/a/b/c.jpg" gives "/a/b", which
        // mkdirs creates along with any missing parents.
        String dirs = PATHNAME.substring(0, PATHNAME.lastIndexOf("/"));
        File df = new File(dirs);
        df.mkdirs();
        File file = new File(PATHNAME);
        try (FileOutputStream fos = new FileOutputStream(file, append)) {
            int size = 1024 * 10;
            int len = 0;
            byte[] buff = new byte[size];
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
                fos.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the folder and file if needed and writes bm as JPEG at quality 80 over any earlier
     * content; errors are printed and swallowed.
     */
    private void saveBitmapFile(final Bitmap bm, final String fileName, final String path) {
        File foder = new File(path);
        if (!foder.exists()) {
            foder.mkdirs();
        }
        File myCaptureFile = new File(path, fileName);
        if (!myCaptureFile.exists()) {
            try {
                myCaptureFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片，并按ImageView的尺寸解码
     */
    public synchronized Bitmap downloadImgByUrl(String urlStr,
                                                ImageView imageview, String strThumb) {
        // Synchronized on the shared instance, so the per-thumbnail threads download one at a
        // time. Only HTTP 200 gives a bitmap; other codes, exceptions and decode failures return
        // null.
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOut = null;
        boolean isOpened = false;
        boolean fosOpened = false;
        HttpURLConnection con = null;

        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.addRequestProperty("Content-Type", "application/json");
            // The Session header comes from the TaskFactory held by NetTaskManager, matching the
            // session of the app's other requests.
            con.addRequestProperty("Session",
                    ((TaskFactory) NetTaskManager.getInstance().taskFactory).Session);
            con.setDoInput(true);
            con.connect();
            if (con.getResponseCode() == 200) {
                inputStream = con.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);
                isOpened = true;
                try {
                    // The mark spans the whole picture, so the stream can be read again after
                    // its bounds are decoded.
                    bufferedInputStream.mark(Integer.MAX_VALUE);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    // Bounds-only pass; reset rewinds to the mark so the full decode starts from
                    // the first byte again.
                    BitmapFactory.decodeStream(bufferedInputStream, null, opts);
                    bufferedInputStream.reset();
                    ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);
                    // ImageSizeUtil picks the sample size from the view's size, so the full decode
                    // keeps only what the view can show.
                    opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts,
                            imageSize.width, imageSize.height);
                    opts.inJustDecodeBounds = false;
                    return BitmapFactory.decodeStream(bufferedInputStream, null, opts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("DownImage", "DownImageFail!!!!!");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the wrapper closes the connection stream too; disconnect releases the
            // connection whether the request succeeded or not.
            if (isOpened) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                }
            }
            if (fosOpened) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    private Bitmap decode(String strFile) {
        Bitmap dstbmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strFile, options);
        if (options.outWidth == 0 || options.outHeight == 0) {
            return dstbmp;
        }
        int scaleX = options.outWidth / 200;
        int scaleY = options.outHeight / 200;
        int scale = Math.max(scaleX, scaleY);
        Log.i("size", "" + scaleX + scaleY);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        dstbmp = BitmapFactory.decodeFile(strFile, options);
        return dstbmp;
    }
}
