package com.quarivik.pone.swipeview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a row is swiped left, in the order they were added; a button's
 * index in this list is the index the click listener gets.
 */
public class SwipeMenu
{
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item)
    {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems()
    {
        return mItems;
    }
}
