/*
 * Stand-in for SmartRefreshLayout: a vertical layout around one list. Pulling down when the list is
 * at its top refreshes, pulling up when it is at its end loads more; autoRefresh()/autoLoadMore() do
 * the same as those pulls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private ClassicsHeader header;
    private final ClassicsHeader footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true, enableLoadMore, loadMoreWhenNotFull = true;
    private boolean refreshing, loading, atTop, atEnd;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ClassicsHeader(context);
        addView(header, 0);
        footer = new ClassicsHeader(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(footer);
    }

    public void setRefreshHeader(ClassicsHeader refreshHeader) {
        removeView(header);
        header = refreshHeader;
        addView(header, 0);
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenNotFull = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // Turns load-more on every time, even after setEnableLoadMore(false); the library's
        // SmartRefreshLayout keeps a load-more setting made by hand and only switches it on from
        // the listener when none was made.
        enableLoadMore = true;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Starts a refresh as a pull down would. */
    public void autoRefresh() {
        if (!enableRefresh || refreshing || loading) return;
        refreshing = true;
        header.show("正在刷新...");
        // The listener runs at once, inside autoRefresh(), unlike the library, which first
        // animates the header open and calls onRefresh later.
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    /** Starts loading more as a pull up at the end would. */
    public void autoLoadMore() {
        if (!enableLoadMore || refreshing || loading) return;
        loading = true;
        footer.show("正在加载...");
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    public void finishRefresh() {
        refreshing = false;
        header.show(null);
    }

    public void finishLoadMore() {
        loading = false;
        footer.show(null);
    }

    /**
     * Nothing moves with the finger here; the library drags the content and header along with the
     * pull.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View list = getChildAt(1);
        float dy = ev.getY() - downY, far = 60 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTop = list == null || !list.canScrollVertically(-1);
                atEnd = list == null || !list.canScrollVertically(1)
                        && (loadMoreWhenNotFull || list.canScrollVertically(-1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (atTop && dy > 0 && enableRefresh && !refreshing && !loading) {
                    header.show(dy > far ? "释放立即刷新" : "下拉可以刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!refreshing) header.show(null);
                if (atTop && dy > far) autoRefresh();
                else if (atEnd && -dy > far) autoLoadMore();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) header.show(null);
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
