// Stand-in for the pull-to-refresh library's RefreshState (com.scwang.smartrefresh.layout.constant): the
// states a refresh layout passes its header through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
