/*
 * A FrameLayout stacks a ViewPager with a FlowIndicator over its bottom edge. Page changes in the
 * pager drive the dot selection and the listener's text callback. The listener also supplies every
 * page's image and its click handling. Nothing shows until setImageResources is called, because
 * the adapter is only set there. A single Handler runnable advances the page and re-posts itself,
 * and every start removes it first, so at most one is ever pending.
 */
package com.belvovik.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvovik.model.ADInfo;
import com.belvovik.until.FlowIndicator;

import java.util.ArrayList;

/**
 * 广告轮播: one page per ADInfo with page dots below. It moves on by itself every 3 seconds while
 * its window is shown and no finger is on it; pushImageCycle stops that until the window shows
 * again.
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager mViewPager;
    private final FlowIndicator mIndicator;
    private final Handler mHandler = new Handler();
    private ArrayList<ADInfo> mInfos = new ArrayList<ADInfo>();
    private ImageCycleViewListener mListener;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with 3 pages, page 2 goes to 0. The task is
            // only posted when there are at least two pages, so the modulo never divides by zero.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfos.size());
            // The task re-posts itself, so a single post keeps the cycle running until it is
            // removed.
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new FlowIndicator(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots sit 8 dp above the bottom edge, centred horizontally.
        lp.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Auto-advance, swipes and the wrap to the first page all arrive here, which keeps
                // the dots and the text in step with the page shown.
                mIndicator.setSeletion(position);
                if (mListener != null) {
                    mListener.diaplayTextv(mInfos.get(position));
                }
            }
        });
    }

    /** A null list shows no pages. */
    public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener imageCycleViewListener) {
        mListener = imageCycleViewListener;
        // The given list is used directly rather than copied.
        mInfos = infoList == null ? new ArrayList<ADInfo>() : infoList;
        mIndicator.setCount(mInfos.size());
        // Selection is set by hand here rather than relying on a page-selected callback for the
        // first page.
        mIndicator.setSeletion(0);
        mViewPager.setAdapter(new ImageCycleAdapter());
        startImageCycle();
    }

    /** 停止轮播 */
    public void pushImageCycle() {
        mHandler.removeCallbacks(mCycleTask);
    }

    private void startImageCycle() {
        // Removing first means repeated starts, from touches and visibility changes, never leave
        // two tasks pending, which would advance pages twice as fast.
        pushImageCycle();
        if (mInfos.size() > 1) {
            mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Cycling stops whenever the window is hidden, for example when another screen covers it,
        // and resumes when the window shows again.
        if (visibility == VISIBLE) {
            startImageCycle();
        } else {
            pushImageCycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // This runs before the children see the event, so the timer stops even when the pager
        // consumes the touch. CANCEL covers a parent taking over the gesture. The delay restarts
        // on lift, so the next move comes 3 s after release.
        if (action == MotionEvent.ACTION_DOWN) {
            pushImageCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startImageCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    private class ImageCycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ADInfo info = mInfos.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured for each page, so a click reports that page's index in
                    // mInfos.
                    mListener.onImageClick(info, position, v);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Loading the image is left to the listener; this view only supplies the ImageView.
            mListener.displayImage(info.getUrl(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are built anew whenever the pager needs them and removed when it lets them go.
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        /** 单击图片事件 */
        void onImageClick(ADInfo info, int postion, View imageView);

        /** 加载图片资源 */
        void displayImage(String imageURL, ImageView imageView);

        /** 当前页变化时 */
        void diaplayTextv(ADInfo info);
    }
}
