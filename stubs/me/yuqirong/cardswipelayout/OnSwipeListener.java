package me.yuqirong.cardswipelayout;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for CardSwipeLayout's OnSwipeListener, which is not served.
 */
public interface OnSwipeListener<T> {

    /**
     * ratio is the drag over the swipe distance, in -1..1; direction is ItemTouchHelper.LEFT or
     * RIGHT.
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onSwipedClear();
}
