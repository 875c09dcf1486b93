package com.belvovik.view.xrefreshview.callback;

/**
 * Unlike the footer, show and hide are separate methods, and finish reports success.
 */
public interface IHeaderCallBack {
    /** 获取HeaderView的高度 */
    int getHeaderHeight();

    /** 刷新就绪 */
    void onStateReady();

    /** 刷新进行中 */
    void onStateRefreshing();

    /**
     * 刷新结束
     *
     * @param success 刷新数据是否成功
     */
    void onStateFinish(boolean success);

    /** 正常状态 */
    void onStateNormal();

    void setRefreshTime(long time);

    /** Header移动时回调 */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    /** 显示header */
    void show();

    /** 隐藏header */
    void hide();

}
