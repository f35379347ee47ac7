package com.quarivik.pone.swipeview;

/**
 * Fills the menu of one row; called once for every row view the list makes.
 */
public interface SwipeMenuCreator
{
    void create(SwipeMenu menu);
}
