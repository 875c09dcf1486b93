/*
 * Footer contract: report its height and whether it is showing, show or hide itself, react to each
 * load-more state, and receive the XRefreshView when automatic load-more is off.
 */
package com.belvovik.view.xrefreshview.callback;

import com.belvovik.view.xrefreshview.XRefreshView;

public interface IFooterCallBack {
    /** 获取FooterView的高度 */
    int getFooterHeight();

    /** 刷新就绪 */
    void onStateReady();

    /** 刷新进行中 */
    void onStateRefreshing();

    /** 松开加载更多 */
    void onReleaseToLoadMore();

    /** 刷新完成 */
    void onStateFinish(boolean hideFooter);

    /** 刷新完成 */
    void onStateComplete();

    /** 控制显示FooterView的显示和隐藏 */
    void show(boolean show);

    /** 当自动刷新取消时,自动调用此回调 */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /** FooterView是否正在显示 */
    boolean isShowing();
}
