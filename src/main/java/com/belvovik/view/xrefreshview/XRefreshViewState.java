package com.belvovik.view.xrefreshview;

/**
 * One enum holds both header refresh states and footer load-more states.
 */
public enum XRefreshViewState {
    /** 释放刷新 */
    STATE_READY,
    /** 刷新中 */
    STATE_REFRESHING,
    /** 普通 */
    STATE_NORMAL,
    /** 加载中 */
    STATE_LOADING,
    /** 刷新完成 */
    STATE_COMPLETE,
    /** 上啦加载完成 */
    STATE_FINISHED,
    /** 上啦加载_松开加载更多 */
    STATE_RELEASE_TO_LOADMORE,;
}
