/*
 * Lets list rows slide sideways to show a menu of buttons, while keeping normal scrolling and
 * clicks. setAdapter wraps the caller's adapter in MenuAdapter, whose getView puts each row's
 * view, with a menu filled by the creator, into a SwipeMenuLayout and reuses recycled layouts.
 * Touches pass through onDown, which records where the gesture started and which layout it hit,
 * and startSwipe, which decides once per gesture between a swipe and a vertical scroll.
 * onInterceptTouchEvent and onTouchEvent share these fields, and on release onTouchEvent snaps the
 * row open or shut. The row last opened is kept in mOpenView and closed when a gesture starts on
 * another row.
 */
package com.quarivik.pone.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows, once a menu creator is set, slide left to reveal their menu buttons.
 * Without a creator it behaves as a plain ListView.
 */
public class SwipeMenuListView extends ListView
{
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Distance in pixels a finger must move before startSwipe treats it as a drag, taken from the
     * platform's scaled touch slop.
     */
    private int mTouchSlop;
    /**
     * Where the gesture's ACTION_DOWN landed; startSwipe and the swipe offset both measure from
     * this point.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The touched row's scrollX at ACTION_DOWN, so dragging a row that is already open continues
     * from its open offset instead of jumping back to zero.
     */
    private int mStartScroll;
    /**
     * Set once startSwipe has classed the gesture as a swipe or a scroll; onDown resets it for
     * each gesture.
     */
    private boolean mDecided;
    /**
     * True while the gesture is a row swipe; the release branch settles the row only when this is
     * set.
     */
    private boolean mSwiping;
    /**
     * Null when the touch is over no row, or over a child that is not a SwipeMenuLayout.
     */
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;

    public interface OnMenuItemClickListener
    {
        /**
         * position is the row's adapter position, index the button's index in menu. Returning
         * false closes the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context)
    {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The creator is asked when row views are made, so it may be set after the adapter.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator)
    {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener)
    {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // The adapter is wrapped even without a creator, because MenuAdapter then passes rows
        // through unwrapped; a null adapter stays null.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index)
    {
        // With no listener, every button click closes the menu; with a listener, the menu stays
        // open only when the listener returns true.
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index))
        {
            layout.close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Without a creator no swipe can start, so every event takes the ListView's normal path.
        if (mMenuCreator != null)
        {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                onDown(ev);
            }
            else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev))
            {
                // Returning true takes the gesture away from the row's own child views, so later
                // moves arrive in onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mMenuCreator == null)
        {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // DOWN also reaches this handler when no child consumes it, so onDown runs here as
                // well; running it twice in one gesture only records the same point again.
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev))
                {
                    // mTouchView is non-null here because mSwiping is set only while it is. For a
                    // closed row touched at x=300 and now at x=220, this calls swipe(0 + 80).
                    mTouchView.swipe(mStartScroll + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL settle the row the same way. Consuming the event keeps the list
                // from treating the release as an item click.
                if (mSwiping)
                {
                    mSwiping = false;
                    // Past half the menu's width the menu opens fully, else it closes.
                    if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2)
                    {
                        // With a 200-pixel menu, a release at scrollX 120 opens the menu, while
                        // one at 100 closes it.
                        mTouchView.open();
                        mOpenView = mTouchView;
                    }
                    else
                    {
                        mTouchView.close();
                    }
                    return true;
                }
                break;
        }
        // Events that a swipe does not use, including moves after a vertical decision, keep the
        // ListView's scrolling and clicking.
        return super.onTouchEvent(ev);
    }

    /**
     * Notes the touched row; touching any other row closes the open menu.
     */
    private void onDown(MotionEvent ev)
    {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDecided = false;
        mSwiping = false;
        // pointToPosition gives an adapter position, or -1 when the point is over no row.
        // Subtracting the first visible position turns it into a child index, so position 12 with
        // 10 first shown picks child 2. For an index out of range, getChildAt returns null.
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        // Comparing against mTouchView lets a new touch on the open row drag it shut from its open
        // offset, rather than closing it first.
        if (mOpenView != null && mOpenView != mTouchView)
        {
            mOpenView.close();
            mOpenView = null;
        }
        mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
    }

    /**
     * Decides once per gesture, past the touch slop, whether it is a sideways swipe of the row.
     */
    private boolean startSwipe(MotionEvent ev)
    {
        if (!mDecided && mTouchView != null)
        {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // A swipe needs dx past the slop and larger than dy. With a slop of 16, dx 20 and dy 5
            // starts a swipe, but dx 20 and dy 25 does not.
            if (dx > mTouchSlop && dx > dy)
            {
                mDecided = true;
                mSwiping = true;
                if (getParent() != null)
                {
                    // Stops enclosing views from taking the rest of the gesture once it is a
                    // swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Ends the list's own press or tap on the row.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // The cancel goes straight to the ListView's handler, so it does not re-enter this
                // class's onTouchEvent.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            else if (dy > mTouchSlop)
            {
                // A vertical move past the slop settles the gesture as a scroll, so later sideways
                // motion cannot start a swipe. When neither test passes, the gesture stays
                // undecided until the next move.
                mDecided = true;
            }
        }
        return mSwiping;
    }

    /**
     * Wraps each row view of the given adapter, with its menu, in a SwipeMenuLayout.
     */
    private class MenuAdapter implements WrapperListAdapter
    {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter)
        {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (mMenuCreator == null)
            {
                // With no creator, a recycled wrapper left from an earlier creator is not handed
                // to the wrapped adapter, which expects its own row views.
                return mAdapter.getView(position, convertView instanceof SwipeMenuLayout ? null : convertView, parent);
            }
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout)
            {
                layout = (SwipeMenuLayout) convertView;
                // A recycled layout may still be scrolled open from its last position, so it is
                // closed before new content goes in.
                layout.close();
                // The wrapped adapter gets the inner content view back for reuse, not the wrapper.
                layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
            }
            else
            {
                // The creator runs only for new layouts, and recycled ones keep the menu made for
                // them, so a changed creator affects only layouts made afterwards.
                SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), mAdapter.getView(position, convertView, parent),
                        menu, SwipeMenuListView.this);
            }
            // The position is updated on every bind, since onMenuItemClick reports
            // layout.getPosition().
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter()
        {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position)
        {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers go straight to the wrapped adapter, so its change notices reach the list
            // unchanged.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount()
        {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds()
        {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position)
        {
            // View types pass through unchanged, so each recycled wrapper comes back for rows of
            // the same wrapped type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount()
        {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty()
        {
            return mAdapter.isEmpty();
        }
    }
}
