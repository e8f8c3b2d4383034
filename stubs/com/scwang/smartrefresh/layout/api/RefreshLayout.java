package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout, which is not served: what a refresh listener
 * may call on the layout that started it.
 */
public interface RefreshLayout {

    /**
     * Returns nothing here; SmartRefreshLayout's finishRefresh returns the layout for chaining.
     */
    void finishRefresh();
}
