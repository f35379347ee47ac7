/*
 * Holds one swipe-menu button's background, icon and width, which SwipeMenuLayout reads when it
 * builds a row's menu.
 */
package com.quarivik.pone.swipeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One menu button: an icon on a background, the given width in pixels wide.
 */
public class SwipeMenuItem
{
    private Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    /**
     * Zero until setWidth is called, which leaves the button with no width and adds nothing to the
     * menu's width.
     */
    private int mWidth;

    public SwipeMenuItem(Context context)
    {
        mContext = context;
    }

    /**
     * A drawable or colour resource.
     */
    public void setBackground(int resId)
    {
        // Looks the drawable up at once, through the context given at construction.
        mBackground = ContextCompat.getDrawable(mContext, resId);
    }

    public void setBackground(Drawable background)
    {
        mBackground = background;
    }

    public Drawable getBackground()
    {
        return mBackground;
    }

    public void setIcon(int resId)
    {
        mIcon = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getIcon()
    {
        return mIcon;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }

    public int getWidth()
    {
        return mWidth;
    }
}
