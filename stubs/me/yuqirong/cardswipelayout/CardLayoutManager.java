package me.yuqirong.cardswipelayout;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for CardSwipeLayout's CardLayoutManager, which is not served. Lays out the first items
 * as a stack, item 0 on top and each one below it a little smaller and lower. A sideways drag on
 * the top card starts the ItemTouchHelper's swipe of it.
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

    private static final int MAX_SHOW_COUNT = 4;
    private static final float SCALE_GAP = 0.05f;
    private static final int TRANS_Y_GAP_DP = 12;

    private final RecyclerView mRecyclerView;
    private final ItemTouchHelper mItemTouchHelper;
    private final View.OnTouchListener mTopCardListener = new View.OnTouchListener() {
        private float mDownX;
        private float mDownY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = Math.abs(event.getX() - mDownX);
                if (dx > ViewConfiguration.get(v.getContext()).getScaledTouchSlop() && dx > Math.abs(event.getY() - mDownY)) {
                    mItemTouchHelper.startSwipe(mRecyclerView.getChildViewHolder(v));
                }
            }
            return true;
        }
    };

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        mRecyclerView = recyclerView;
        mItemTouchHelper = itemTouchHelper;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        float transYGap = TRANS_Y_GAP_DP * mRecyclerView.getResources().getDisplayMetrics().density;
        // Added from the bottom card up, so item 0 is drawn last, on top.
        for (int position = Math.min(getItemCount(), MAX_SHOW_COUNT) - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecorated(view, left, top, left + width, top + height);
            view.setScaleX(1 - position * SCALE_GAP);
            view.setScaleY(1 - position * SCALE_GAP);
            view.setTranslationY(position * transYGap);
            view.setOnTouchListener(position == 0 ? mTopCardListener : null);
        }
    }
}
