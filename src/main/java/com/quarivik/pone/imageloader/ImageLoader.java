package com.quarivik.pone.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the camera's pictures by name: from memory, else from the copy kept in
 * Constant.DOCUMENT_SAVE_PICTURE, else (when allowed) from the camera, which is then kept there.
 * One instance; the first getInstance call decides its thread count and queue order.
 */
public class ImageLoader
{
    private static final int DEFAULT_THREAD_COUNT = 3;
    private static ImageLoader mInstance;

    private LruCache<String, Bitmap> mLruCache;
    private ExecutorService mThreadPool;
    private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
    private Type mType;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * FIFO runs the queued loads in the order asked, LIFO the latest first (the cells in view).
     */
    public enum Type
    {
        FIFO, LIFO
    }

    private ImageLoader(int threadCount, Type type)
    {
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mType = type;
        // An eighth of the heap, counted in bitmap bytes.
        mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount();
            }
        };
    }

    public static ImageLoader getInstance()
    {
        return getInstance(DEFAULT_THREAD_COUNT, Type.LIFO);
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type)
    {
        if (mInstance == null)
        {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * Shows the picture called name in imageView, unless by then the view's tag names another
     * picture (a recycled cell). isFromNet allows fetching it from the camera.
     */
    public void loadImage(final String name, final ImageView imageView, final boolean isFromNet)
    {
        imageView.setTag(name);
        Bitmap bitmap = mLruCache.get(name);
        if (bitmap != null)
        {
            showImage(name, imageView, bitmap);
            return;
        }
        // Clears what a recycled view still shows until this picture arrives.
        imageView.setImageDrawable(null);
        final String session = getSession();
        addTask(new Runnable()
        {
            @Override
            public void run()
            {
                File file = new File(Constant.DOCUMENT_SAVE_PICTURE + name);
                if (!(file.exists() && file.length() > 0))
                {
                    if (!isFromNet || !downloadToFile(name, file, session))
                    {
                        return;
                    }
                }
                ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
                Bitmap bm = decodeSampledBitmap(file.getPath(), imageSize.width, imageSize.height);
                if (bm != null)
                {
                    mLruCache.put(name, bm);
                    showImage(name, imageView, bm);
                }
            }
        });
    }

    /**
     * Fetches the camera's picture named by the last part of path and saves it at path, on the
     * loader's threads; returns at once.
     */
    public void loadAndSaveImg(final String path)
    {
        final String session = getSession();
        addTask(new Runnable()
        {
            @Override
            public void run()
            {
                File file = new File(path);
                downloadToFile(file.getName(), file, session);
            }
        });
    }

    private String getSession()
    {
        return ((TaskFactory) NetTaskManager.getInstance().taskFactory).Session;
    }

    private void showImage(final String name, final ImageView imageView, final Bitmap bitmap)
    {
        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (name.equals(imageView.getTag()))
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Queues the task and hands the pool one run of the queue; the queue's order decides which
     * task that run takes.
     */
    private void addTask(Runnable task)
    {
        synchronized (mTaskQueue)
        {
            mTaskQueue.add(task);
        }
        mThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Runnable next;
                synchronized (mTaskQueue)
                {
                    next = mType == Type.FIFO ? mTaskQueue.pollFirst() : mTaskQueue.pollLast();
                }
                if (next != null)
                {
                    next.run();
                }
            }
        });
    }

    /**
     * Writes Constant.DOWNLOAD_URL+name to file through a temporary file, so a broken download
     * never passes for the picture. False on any non-200 reply or error.
     */
    private boolean downloadToFile(String name, File file, String session)
    {
        HttpURLConnection con = null;
        File tmp = new File(file.getPath() + ".tmp");
        try
        {
            con = (HttpURLConnection) new URL(Constant.DOWNLOAD_URL + name).openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            if (session != null)
            {
                con.addRequestProperty("Session", session);
            }
            if (con.getResponseCode() != 200)
            {
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists())
            {
                dir.mkdirs();
            }
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try
            {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, len);
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            return tmp.renameTo(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        finally
        {
            if (con != null)
            {
                con.disconnect();
            }
        }
    }

    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
