/*
 * Implements the header callbacks that XRefreshView drives. Each state call swaps the hint text,
 * and only the refreshing state shows the spinner. getHeaderHeight reports a height fixed at
 * construction, which XRefreshView uses both to size the header slot and as the pull distance that
 * arms a refresh. The header starts in the normal state and invisible. show and hide only toggle
 * visibility, and INVISIBLE keeps its space in the layout.
 */
package com.belvovik.view.xrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvovik.view.xrefreshview.callback.IHeaderCallBack;

/**
 * The refresh header of the home grid: a turning indicator and a line telling what letting go
 * will do. Built in code, 60dp high.
 */
public class CustomGifHeader extends LinearLayout implements IHeaderCallBack {
    private final ProgressBar mProgressBar;
    private final TextView mHintView;
    private final int mHeight;

    public CustomGifHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converted to pixels once: at density 3 this is 180px.
        mHeight = (int) (60 * density);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        int size = (int) (24 * density);
        addView(mProgressBar, new LayoutParams(size, size));
        mHintView = new TextView(context);
        mHintView.setTextColor(Color.parseColor("#666666"));
        mHintView.setTextSize(14);
        mHintView.setPadding((int) (10 * density), 0, 0, 0);
        addView(mHintView);
        onStateNormal();
        // Starts hidden; XRefreshView calls show once the pull offset goes above zero.
        hide();
    }

    @Override
    public int getHeaderHeight() {
        return mHeight;
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintView.setText("正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        mProgressBar.setVisibility(View.GONE);
        // stopRefresh always passes true here, so the failure text is reached only by other
        // callers.
        mHintView.setText(success ? "刷新成功" : "刷新失败");
    }

    @Override
    public void onStateNormal() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText("下拉刷新");
    }

    /**
     * Left empty: this header shows neither a time nor progress during a move.
     */
    @Override
    public void setRefreshTime(long time) {
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.INVISIBLE);
    }
}
