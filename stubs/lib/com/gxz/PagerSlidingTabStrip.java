/*
 * Stand-in for com.gxz's PagerSlidingTabStrip: one tab per page title of the pager's adapter; a tap
 * selects that page, the selected tab follows the pager and is marked by its colour, size and an
 * indicator bar over a bottom line.
 */
package com.gxz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int textColor = 0xFF666666, choseTextColor = 0xFF000000, textSize = 14, choseTextSize = 14;
    private int indicatorColor = 0xFF006994, indicatorHeight = 6, underlineHeight = 1;
    private int selected;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        tabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(i == selected ? choseTextColor : textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == selected ? choseTextSize : textSize);
            tab.setSelected(i == selected);
        }
        if (selected < tabs.getChildCount()) smoothScrollTo(tabs.getChildAt(selected).getLeft(), 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        paint.setColor(0x1A000000);
        canvas.drawRect(0, h - underlineHeight, tabs.getWidth(), h, paint);
        View tab = tabs.getChildAt(selected);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), h - indicatorHeight, tab.getRight(), h, paint);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        select(selected);
    }

    public void setTabChoseTextColor(int color) {
        choseTextColor = color;
        select(selected);
    }

    public void setTextSize(int sp) {
        textSize = sp;
        select(selected);
    }

    public void setTabChoseTextSize(int sp) {
        choseTextSize = sp;
        select(selected);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }
}
