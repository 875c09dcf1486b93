/*
 * Stand-in for jason's OneListView: a list whose row 0 is always its refresh header (added headers
 * follow it). Pulling down at the top (or autoRefresh()) calls onRefresh until stopRefresh(); when
 * load-more is on, a footer tap, a pull up at the end (or autoLoadMore()) calls onLoadMore until
 * stopLoadMore().
 */
package jason.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import jason.lib.internal.PLA_AdapterView;

public class OneListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerLabel, footerLabel;
    private IXListViewListener listener;
    private boolean refreshEnabled = true, loadEnabled, refreshing, loading, atTop, atEnd;
    private float downY;

    public OneListView(Context context) {
        this(context, null);
    }

    public OneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerLabel = label(context);
        headerLabel.setVisibility(GONE);
        addHeaderView((View) headerLabel.getParent(), null, false);
        footerLabel = label(context);
        footerLabel.setText("查看更多");
        footerLabel.setVisibility(GONE);
        footerLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLoadMore();
            }
        });
        addFooterView((View) footerLabel.getParent(), null, false);
    }

    private static TextView label(Context context) {
        LinearLayout box = new LinearLayout(context);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        box.addView(label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    /** Turning load-more on also ends a load in progress, as the list's own footer does. */
    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (enable) loading = false;
        footerLabel.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Starts a refresh as a pull down at the top would. */
    public void autoRefresh() {
        if (!refreshEnabled || refreshing) return;
        refreshing = true;
        headerLabel.setText("正在加载...");
        headerLabel.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh();
    }

    /** Loads more as a tap on the footer would. */
    public void autoLoadMore() {
        if (!loadEnabled || loading) return;
        loading = true;
        footerLabel.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    public void stopRefresh() {
        refreshing = false;
        headerLabel.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footerLabel.setText("查看更多");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY, far = 60 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTop = refreshEnabled && !canScrollVertically(-1);
                atEnd = loadEnabled && !canScrollVertically(1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (atTop && !refreshing && dy > 0) {
                    headerLabel.setText(dy > far ? "松开刷新数据" : "下拉刷新");
                    headerLabel.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) headerLabel.setVisibility(GONE);
                if (ev.getActionMasked() != MotionEvent.ACTION_UP) break;
                if (atTop && dy > far) autoRefresh();
                else if (atEnd && -dy > far) autoLoadMore();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
