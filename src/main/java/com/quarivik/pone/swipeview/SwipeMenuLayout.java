/*
 * Lays a row out as two children: the content view, which fills the row's width, and a horizontal
 * strip of menu buttons placed just past its right edge, outside the row's bounds. The constructor
 * turns each SwipeMenuItem into an ImageView whose click reports the row and the item's index to
 * SwipeMenuListView.onMenuItemClick, and sums the item widths into mMenuWidth. Opening and closing
 * only change the horizontal scroll, so isOpen reads the scroll offset directly.
 */
package com.quarivik.pone.swipeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of SwipeMenuListView: the adapter's row view, with the menu laid out just right of it.
 * Scrolling this layout left by up to the menu's width reveals the menu.
 */
class SwipeMenuLayout extends ViewGroup
{
    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private int mMenuWidth;
    /**
     * Set by the caller through setPosition; this class only stores it.
     */
    private int mPosition;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuListView listView)
    {
        super(context);
        mMenu = menu;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++)
        {
            SwipeMenuItem item = items.get(i);
            ImageView button = new ImageView(context);
            button.setBackgroundDrawable(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView);
        setContentView(contentView);
    }

    View getContentView()
    {
        return mContentView;
    }

    void setContentView(View contentView)
    {
        // Setting the same view again does nothing; a new view replaces the old one and goes in at
        // index 0, ahead of the menu strip.
        if (contentView == mContentView)
        {
            return;
        }
        if (mContentView != null)
        {
            removeView(mContentView);
        }
        mContentView = contentView;
        addView(contentView, 0);
    }

    SwipeMenu getMenu()
    {
        return mMenu;
    }

    int getMenuWidth()
    {
        return mMenuWidth;
    }

    int getPosition()
    {
        return mPosition;
    }

    void setPosition(int position)
    {
        mPosition = position;
    }

    /**
     * Shows the menu by x pixels, kept between closed (0) and fully open (the menu's width).
     */
    void swipe(int x)
    {
        // With items of 120 and 80 pixels the menu is 200 wide, so swipe(250) scrolls to 200 and
        // swipe(-30) scrolls to 0.
        scrollTo(Math.max(0, Math.min(x, mMenuWidth)), 0);
    }

    void open()
    {
        swipe(mMenuWidth);
    }

    void close()
    {
        swipe(0);
    }

    boolean isOpen()
    {
        // Any partial swipe counts as open, not only a full one.
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // The content gets the row's exact width and its own height rule, or WRAP_CONTENT when it
        // has no layout params. The menu then gets exactly its summed width and the content's
        // measured height, so the buttons match the row's height.
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The row's own size leaves out the menu, which can only be seen by scrolling.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mContentView.layout(0, 0, width, height);
        mMenuView.layout(width, 0, width + mMenuWidth, height);
    }
}
