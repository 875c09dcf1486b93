/*
 * Wraps the caller's listener in one of ViewPager's own and forwards each callback to it. The
 * wrapper keeps two pieces of state: the last selected page and the latest scroll state. On a
 * selection, the wrapper hands the stored page to the caller as the previous one and then replaces
 * it. On a scroll, it forwards the offsets only when the stored state is not idle. Because the
 * previous page is read when the listener is set, the caller should set it after the pager's first
 * page is in place.
 */
package com.belvovik.widget.apadter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose page listener is also told the page that was current before. Scroll offsets
 * are passed on only while the pages move (dragged or settling), not when a layout places them.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            // Captured once, when the listener is set; if the page changes before then, the first
            // previousPosition reports the page current at that moment.
            private int previous = getCurrentItem();
            // Starts idle, so onPageScrolled calls that come before any scroll state change, such
            // as the one from the first layout, are dropped.
            private int state = SCROLL_STATE_IDLE;

            @Override
            public void onPageSelected(int position) {
                // Read before overwriting, so with previous 0 and a move to 2 the listener gets
                // (2, 0) and the next selection sees 2.
                int prePosition = previous;
                previous = position;
                listener.onPageSelected(position, prePosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (state != SCROLL_STATE_IDLE) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // this.state is the wrapper's field; the bare state is the parameter, and
                // assigning it first lets onPageScrolled gate on the new value.
                this.state = state;
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public interface OnPageChangeListener {
        /** @param previousPosition the page that was current before */
        void onPageSelected(int position, int previousPosition);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** @param state 1 dragging, 2 settling, 0 idle */
        void onPageScrollStateChanged(int state);
    }
}
