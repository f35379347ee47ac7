/*
 * Loads named pictures into ImageViews through three tiers: an in-memory LruCache keyed by name, a
 * file under Constant.DOCUMENT_SAVE_PICTURE, and a download from Constant.DOWNLOAD_URL plus the
 * name. loadPhoto tags the view with the name, then tries the cache, then the disk file. Only when
 * the file is missing or empty does it hand a runnable to a three-thread pool, which downloads the
 * picture, decodes it at the view's size and writes a JPEG copy to disk. Each result is posted to
 * the main looper and drawn only while the view's tag still equals the name. All callers share one
 * instance from getInstance, and with it one cache and one pool.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *单例模式已经实现
 */

public class PhotoLoader {
    //定义静态的PhotoLoader
    private static PhotoLoader photoLoader;

    /**
     * Maps picture names to decoded bitmaps; capacity is counted in bytes because sizeOf returns
     * getByteCount.
     */
    private LruCache<String,Bitmap> photoCache;

    private ExecutorService pool;
    private final int POOL_SIZE=3;//线程池拥有三个线程

    /**
     * 构造函数私有化
     */
    private PhotoLoader(){
        pool=Executors.newFixedThreadPool(POOL_SIZE);
        // Capacity is a quarter of the heap's current size, not its maximum: with a 64 MB heap it
        // is 16 MB, room for four 1000x1000 ARGB_8888 bitmaps of 4,000,000 bytes each, after which
        // the least recently used entries are evicted.
        photoCache=new LruCache<String,Bitmap>((int) (Runtime.getRuntime().totalMemory()/4)){
            @Override
            protected int sizeOf(String key, Bitmap value){
                return value.getByteCount();//返回bitmap字节数
            }
        };
    }
    //获取PhotoLoader实例
    public static PhotoLoader getInstance(){
        if(photoLoader==null){
            photoLoader=new PhotoLoader();
        }
        return photoLoader;
    }
    /**
     * 加载图片
     * @param imageView
     * @param imageName
     */
    public void loadPhoto(ImageView imageView, String imageName,final int position){
        System.out.println(imageName);
        // The tag records the latest request for this view; every posted handler compares against
        // it before drawing, so a late result for an earlier name is dropped when the view has
        // since been asked for another picture.
        imageView.setTag(R.id.imageName, imageName);
        final Bitmap bitmap=photoCache.get(imageName);//从缓存中取出图片
        final File file=new File(Constant.DOCUMENT_SAVE_PICTURE+imageName);
        if(bitmap==null){
            //判断url是否可以在本地找到，找不到就用网络获取
            if(file.exists()&&file.length()>0) {
                // The disk decode runs on the calling thread and at full size, unlike the
                // downloaded path, which samples down to the view; if the file exists but does not
                // decode, nothing is posted and no download is tried.
                final Bitmap bt = BitmapFactory.decodeFile(Constant.DOCUMENT_SAVE_PICTURE + imageName);//从sd卡获取图片
                if (bt != null) {
                    photoCache.put(imageName, bt);//保存在缓存中
                    // The Handler is bound to the main looper so setImageBitmap runs on the UI
                    // thread whichever thread called loadPhoto.
                    new Handler(imageView.getContext().getMainLooper()) {
                        public void handleMessage(Message message) {
                            if(imageView.getTag(R.id.imageName).equals(imageName))
                                imageView.setImageBitmap(bt);//显示图片
                        }
                    }.sendMessage(Message.obtain());
                }
            }else {
                // Only a missing or empty file reaches the network, and the fixed pool runs at
                // most three of these jobs at once.
                pool.execute(loadPhotoRunnable(imageView, imageName));
            }
        }else {
            // Even on a cache hit the bitmap is posted rather than set directly, so it appears on
            // a later pass of the main loop, after the tag check.
            new Handler(imageView.getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (imageView.getTag(R.id.imageName).equals(imageName))
                        imageView.setImageBitmap(bitmap);
                }
            }.sendMessage(Message.obtain());
        }
    }

    /**
     * Builds the background job: download, save to disk, then post to the view. The bitmap is not
     * put in the cache; the next loadPhoto for this name finds the saved file and caches it then.
     */
    Runnable loadPhotoRunnable(final ImageView imageView, final String imageName) { return new Runnable() {
        @Override
        public void run() {
            final String path=Constant.DOWNLOAD_URL+imageName;
            final Bitmap bt1 = downloadImgByUrl(path, imageView);
            if (bt1!=null){
                saveBitmapFile(bt1, imageName, Constant.DOCUMENT_SAVE_PICTURE);
            }
            // The result is posted even when it is null, so a failed download clears the view if
            // it still carries this name.
            new Handler(imageView.getContext().getMainLooper()){
                public  void handleMessage(Message message){
                    if (imageView.getTag(R.id.imageName).equals(imageName))
                        imageView.setImageBitmap(bt1);
                }
            }.sendMessage(Message.obtain());
        }
    }; }


    /**
     * Creates the folder and file as needed and writes bm as JPEG at quality 80 over any earlier
     * content; failures are printed and swallowed, so the caller cannot tell whether the file was
     * written.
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
                                                ImageView imageview) {
        // Being synchronized on the shared instance, only one download runs at a time even though
        // the pool has three threads. A bitmap is returned only for HTTP 200; any other code, an
        // exception or a failed decode yields null.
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
            // The Session header is read from the TaskFactory held by NetTaskManager, so the
            // download carries the same session as the app's other requests.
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
                    // This pass fills only outWidth and outHeight; reset then rewinds to the mark
                    // so the second decode reads the picture from its first byte.
                    BitmapFactory.decodeStream(bufferedInputStream, null, opts);
                    bufferedInputStream.reset();
                    ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);
                    // The sample size comes from ImageSizeUtil using the view's size, so the
                    // second decode keeps only as many pixels as the view needs.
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
            // Closing the buffered stream also closes the connection stream it wraps; disconnect
            // then releases the connection on every path.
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
