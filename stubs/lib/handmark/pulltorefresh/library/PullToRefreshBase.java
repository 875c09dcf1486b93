/*
 * Stand-in for the handmark pull-to-refresh base: a layout around one scrolling view with a
 * loading line at each end. Pulling down at the top (or autoRefresh()) calls onPullDownToRefresh,
 * pulling up at the end in Mode.BOTH (or autoLoadMore()) calls onPullUpToRefresh, until
 * onRefreshComplete().
 */
package handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_FROM_START, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** One end's loading line: hidden while idle, else the label of its state. */
    static class LoadingLayout extends LinearLayout {
        final TextView label;
        CharSequence pull, release, refreshing, lastUpdated;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            label.setPadding(0, pad, 0, pad);
            label.setVisibility(GONE);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void show(CharSequence text) {
            label.setText(lastUpdated == null || text == null ? text : text + "\n" + lastUpdated);
            label.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    /** Sets the labels of the ends it was asked for. */
    public static class LoadingLayoutProxy {
        private final List<LoadingLayout> ends = new ArrayList<LoadingLayout>();

        public void setPullLabel(CharSequence text) {
            for (LoadingLayout end : ends) end.pull = text;
        }

        public void setReleaseLabel(CharSequence text) {
            for (LoadingLayout end : ends) end.release = text;
        }

        public void setRefreshingLabel(CharSequence text) {
            for (LoadingLayout end : ends) end.refreshing = text;
        }

        public void setLastUpdatedLabel(CharSequence text) {
            for (LoadingLayout end : ends) end.lastUpdated = text;
        }
    }

    protected final LoadingLayout header, footer;
    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing, atTop, atEnd;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the scrolling view and places the header and footer in it. */
    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) proxy.ends.add(header);
        if (includeEnd) proxy.ends.add(footer);
        return proxy;
    }

    /** Starts a refresh as a pull down at the top would. */
    public void autoRefresh() {
        if (refreshing) return;
        refreshing = true;
        header.show(header.refreshing);
        if (listener != null) listener.onPullDownToRefresh(this);
    }

    /** Starts loading the next page as a pull up at the end would (Mode.BOTH only). */
    public void autoLoadMore() {
        if (refreshing || mode != Mode.BOTH) return;
        refreshing = true;
        footer.show(footer.refreshing);
        if (listener != null) listener.onPullUpToRefresh(this);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.show(null);
        footer.show(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY, far = 60 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTop = !refreshableView.canScrollVertically(-1);
                atEnd = mode == Mode.BOTH && !refreshableView.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) break;
                if (atTop && dy > 0) header.show(dy > far ? header.release : header.pull);
                else if (atEnd && dy < 0) footer.show(-dy > far ? footer.release : footer.pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing) break;
                header.show(null);
                footer.show(null);
                if (ev.getActionMasked() != MotionEvent.ACTION_UP) break;
                if (atTop && dy > far) autoRefresh();
                else if (atEnd && -dy > far) autoLoadMore();
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
