/*
 * Builds an icon with a count badge from two child views inside a FrameLayout: an ImageView
 * centred and a TextView pinned to the top right, both sized in dp through the screen density.
 * Every change of the count goes through setCount, which keeps the stored count, the badge text
 * and the badge visibility in step. addCount and SubtractionCount only step the stored value by
 * one and hand it to setCount, so no limit applies and the count can go below zero.
 */
package com.belvovik.widget.combinationUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An icon with a count in a red badge at its top right; the badge hides when the count is 0 or
 * less.
 */
public class IconBage extends FrameLayout {
    private final ImageView mIcon;
    private final TextView mBadge;
    private int count;

    public IconBage(Context context) {
        this(context, null);
    }

    public IconBage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: at density 2, the icon padding is 12 px, the badge is at least 32
        // px wide and the corner radius is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        mIcon = new ImageView(context);
        int pad = (int) (6 * density);
        mIcon.setPadding(pad, pad, pad, pad);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBadge = new TextView(context);
        mBadge.setTextColor(Color.WHITE);
        // This setTextSize overload takes scaled pixels, so the badge text follows the user's font
        // scale.
        mBadge.setTextSize(10);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setMinWidth((int) (16 * density));
        mBadge.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FF4444"));
        // Half the 16 dp minimum width, so a one-digit badge is round and longer counts become a
        // pill.
        bg.setCornerRadius(8 * density);
        mBadge.setBackground(bg);
        addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // Starts the badge hidden, and sets its text to "0".
        setCount(0);
    }

    public void setDrawable(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setCount(int count) {
        this.count = count;
        mBadge.setText(String.valueOf(count));
        // The text is set even when the badge is hidden, so a later count above zero shows the
        // right number at once.
        mBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void addCount() {
        setCount(count + 1);
    }

    /**
     * No lower bound: from 0, this gives -1, which stays hidden, and the next addCount returns to
     * 0, still hidden.
     */
    public void SubtractionCount() {
        setCount(count - 1);
    }
}
