/*
 * Decides for each gesture whether to stop intercepting. ACTION_DOWN records the start point and
 * clears mHorizontal, and each move compares how far the touch has gone across and down from that
 * point.
 */
package com.quarivik.pone.UI.CustomView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves a gesture to its children once it moves sideways more than
 * up or down, so horizontal swipes in the list are not taken for a pull.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout
{
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mHorizontal;

    public VerticalSwipeRefreshLayout(Context context)
    {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            // ACTION_DOWN still reaches the superclass below, so it keeps its own record of where
            // the gesture started.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                float dy = Math.abs(event.getY() - mDownY);
                // Once a gesture turns sideways, the rest of it is never intercepted. With a touch
                // slop of 16, a move of dx 20, dy 5 turns horizontal, while dx 20, dy 30 or dx 10,
                // dy 2 still goes to SwipeRefreshLayout.
                if (mHorizontal || (dx > mTouchSlop && dx > dy))
                {
                    mHorizontal = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
