package com.quarivik.pone.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes for decoding a picture no larger than the view that shows it.
 */
public class ImageSizeUtil
{
    public static class ImageSize
    {
        public int width;
        public int height;
    }

    /**
     * The view's laid-out size, else the size its layout params give, else the screen's.
     */
    public static ImageSize getImageViewSize(ImageView imageView)
    {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        int width = imageView.getWidth();
        if (width <= 0 && lp != null)
        {
            width = lp.width;
        }
        if (width <= 0)
        {
            width = displayMetrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && lp != null)
        {
            height = lp.height;
        }
        if (height <= 0)
        {
            height = displayMetrics.heightPixels;
        }

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * The sample size that brings the bounds in options (outWidth, outHeight) down to about the
     * requested size: the larger of the two rounded ratios, and at least 1. For example, 4000x3000
     * for 400x400 gives 10.
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight))
        {
            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return Math.max(inSampleSize, 1);
    }
}
