package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout, which is not served. A downward pull on its content, while the
 * content is at its top, starts a refresh: a progress header shows and the listener is called
 * until finishRefresh(). Horizontal drags stay with the content. Load-more is not offered.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int AUTO_REFRESH_DELAY = 400;

    private final ProgressBar mHeader;
    private final Runnable mAutoRefresh = new Runnable() {
        @Override
        public void run() {
            startRefresh();
        }
    };
    private final int mTouchSlop;
    private final float mPullDistance;
    private OnRefreshListener mRefreshListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private float mDownX;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = 64 * getResources().getDisplayMetrics().density;
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /**
     * Only stores the flag, which nothing in this stub reads, so pull-up loading never happens; in
     * SmartRefreshLayout it turns the load-more gesture and footer on or off.
     */
    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Starts a refresh without a gesture, a moment later, once the content has shown.
     */
    public void autoRefresh() {
        postDelayed(mAutoRefresh, AUTO_REFRESH_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoRefresh);
        super.onDetachedFromWindow();
    }

    @Override
    public void finishRefresh() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private boolean canRefresh() {
        return mEnableRefresh && !mRefreshing && !getChildAt(0).canScrollVertically(-1);
    }

    private void startRefresh() {
        if (!mEnableRefresh || mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                return dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && canRefresh();
        }
        return false;
    }

    /**
     * Gets the gesture once it is intercepted, or when no child takes its down event; that one was
     * recorded in onInterceptTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canRefresh();
            case MotionEvent.ACTION_MOVE:
                mHeader.setVisibility(ev.getY() - mDownY > mPullDistance ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHeader.setVisibility(GONE);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mDownY > mPullDistance) {
                    startRefresh();
                }
                break;
        }
        return true;
    }
}
