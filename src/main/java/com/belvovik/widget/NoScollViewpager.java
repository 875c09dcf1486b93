/*
 * Puts the pager's own touch handling behind one flag. When the flag is false, both touch methods
 * return false without reaching ViewPager, so the pager never starts a drag and child views keep
 * the touches.
 */
package com.belvovik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class NoScollViewpager extends ViewPager {
    private boolean mPagingEnabled = true;

    public NoScollViewpager(Context context) {
        super(context);
    }

    public NoScollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // && short-circuits: with paging off, super.onTouchEvent never sees the event, so
        // ViewPager builds no drag state from it.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here means the pager never takes a gesture away from its children while
        // paging is off.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
