package com.quarivik.pone.UI.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DownloadAreaLayout extends LinearLayout {

    private MotionEvent downEvent;

    public DownloadAreaLayout(Context context) {
        super(context);
    }

    public DownloadAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadAreaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Remember a copy of the down event (the framework reuses the original) so it can be
        // replayed to an ancestor once a move starts, but never one this view re-sent itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getSource() != 0xff) {
                downEvent = MotionEvent.obtain(event);
            }
        }
        // Events re-dispatched by this view are marked with source 0xff and ignored here
        if(event.getSource() == 0xff){
            return false;
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE ){
            // On a move, the saved down event is tagged 0xff and sent to the view three parents
            // up, so that view starts the gesture itself.
            ViewGroup vg = (ViewGroup) this.getParent().getParent().getParent();
            if (vg != null && downEvent != null) {
                downEvent.setSource(0xff);
                vg.dispatchTouchEvent(downEvent);
                return false;
            }
        }
        super.onTouchEvent(event);
        // Claims only the down, so the moves that follow reach this layout; otherwise false.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
