/*
 * Each row registers itself in the activity's shared mHScrollViews list as it is built, and the
 * activity's mTouchView records which row the finger last touched. Only that row reports its
 * scrolls. Rows that the activity moves stay silent, so their scrolls do not echo back and trigger
 * further scrolling.
 */
package com.belvovik.until;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.belvovik.ui.ProductTabActivity;

/**
 * A row of ProductTabActivity's parameter table that scrolls sideways together with all the other
 * rows: the row under the finger reports its offset to the activity, which scrolls the rest.
 */
public class CHScrollView extends HorizontalScrollView {

	private ProductTabActivity activity;

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This view only works inside ProductTabActivity; any other context makes this cast throw.
		activity = (ProductTabActivity) context;
		// a new row starts at the offset the others have
		if (!activity.mHScrollViews.isEmpty()) {
			final int x = activity.mHScrollViews.get(activity.mHScrollViews.size() - 1).getScrollX();
			// The scroll is posted so the offset is applied after the row has its content and
			// size. Scrolling now, in the constructor, would have nothing to move.
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(x, 0);
				}
			});
		}
		activity.mHScrollViews.add(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		activity.mTouchView = this;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
