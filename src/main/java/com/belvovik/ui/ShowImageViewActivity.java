/*
 * Shows a list of image paths from the launching intent as swipeable full-screen pages with pinch
 * zoom, double-tap zoom, panning and a top bar that a single tap shows or hides. onCreate reads
 * the paths and start position and installs ImageAdapter, which builds one ImageViewTouch per page
 * and records it by position in a map that getCurrentImageView reads. One touch listener on the
 * pager feeds each event to the gesture detector, the scale detector and the pager itself, and the
 * mOnScale and mOnPagerScoll flags keep them from acting on the same touch. mPaused, set in onStop
 * and cleared in onStart, makes the activity swallow every touch while it is stopped.
 */
package com.belvovik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;
import com.belvovik.view.GestureDetector;
import com.belvovik.view.ImageViewTouch;
import com.belvovik.view.ScaleGestureDetector;
import com.belvovik.widget.apadter.PagerAdapter;
import com.belvovik.widget.apadter.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class ShowImageViewActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;

	private String[] images;
	private int mPosition;

	private TextView tv_num;

	private TextView tv_done;
	private ImageFetcher mImageFetcher;

	private RelativeLayout topLayout;

	/**
	 * Set when a pinch begins and cleared 300 ms after it ends; while true, taps and scrolls are
	 * not detected and the pager gets no events.
	 */
	private boolean mOnScale = false;
	/**
	 * Set by every scroll step and by dragging, and cleared by any other scroll-state change;
	 * while true, neither detector sees touch events.
	 */
	private boolean mOnPagerScoll = false;
	private boolean mPaused;
	private boolean mControlsShow = false;
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private static final int PAGER_MARGIN_DP = 40;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_viewpager_img);
		viewPager = (ViewPager) findViewById(R.id.vp_images);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
		mImageFetcher = new ImageFetcher(this, 800);
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);
		images = getIntent().getStringArrayExtra("images");
		int position = getIntent().getIntExtra("imagePosition", 0);
		// With no paths the pager is hidden and the top bar is shown with an empty counter, so the
		// done button is still reachable.
		if (images == null || images.length == 0) {
			viewPager.setVisibility(View.GONE);
			tv_num.setText("");
			topLayout.setVisibility(View.VISIBLE);
		} else if (images != null && images.length > 0) {
			viewPager.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			mPosition = position;
			// The counter is 1-based: start position 0 of 5 images shows "1/5".
			tv_num.setText(position + 1 + "/" + images.length);
			final float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels, rounding to nearest: density 2.0 gives 40 * 2 + 0.5 = 80.5,
			// truncated to 80.
			int pagerMarginPixels = (int) (PAGER_MARGIN_DP * scale + 0.5f);
			viewPager.setPageMargin(pagerMarginPixels);
			viewPager.setPageMarginDrawable(new ColorDrawable(getResources()
					.getColor(R.color.background)));
			imageAdapter = new ImageAdapter();
			viewPager.setAdapter(imageAdapter);
			viewPager.setOnPageChangeListener(mPageChangeListener);
			setupOnTouchListeners(viewPager);
			viewPager.setCurrentItem(position, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While stopped, touches are consumed here and never reach the pager or its pages.
		if (mPaused)
			return true;
		return super.dispatchTouchEvent(event);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_done:
			images = null;
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Only the page currently shown has its bitmap released here.
		ImageViewTouch img = getCurrentImageView();
		if (img != null) {
			img.mBitmapDisplayed.recycle();
			img.clear();
		}
		images = null;
		imageAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;

	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	private void showControls() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		// Fill-after keeps the final alpha once the fade ends.
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		topLayout.startAnimation(animation);
		mControlsShow = true;

		topLayout.setVisibility(View.VISIBLE);

	}

	private void hideControls() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		topLayout.startAnimation(animation);
		mControlsShow = false;

		topLayout.setVisibility(View.GONE);

	}

	private ImageAdapter imageAdapter;

	@SuppressLint({"InflateParams", "UseSparseArrays"})
	class ImageAdapter extends PagerAdapter {

		// Page position to view, filled in instantiateItem and emptied in destroyItem, so it holds
		// only pages the pager currently keeps alive.
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		public ImageAdapter() {

		}

		@Override
		public int getCount() {
			// Zero pages once images has been cleared, as onClick and onDestroy do.
			return images == null ? 0 : images.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ImageViewTouch img = new ImageViewTouch(ShowImageViewActivity.this);

			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			img.setBackgroundColor(getResources().getColor(R.color.background));
			img.setFocusableInTouchMode(true);
			// The URL is Communication.HOST1 followed by the stored path, and the fetcher is
			// handed the view as well as returning a bitmap that is shown at once.
			Bitmap bitmap = mImageFetcher.loadBitmap(Communication.HOST1
					+ images[position], img, false);
			img.setImageBitmapResetBase(bitmap, true);
			((ViewPager) collection).addView(img);
			views.put(position, img);
			return img;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			ImageViewTouch img = (ImageViewTouch) object;

			// The bitmap is recycled when the pager drops the page, and the map entry is removed
			// so lookups for that position return null.
			img.mBitmapDisplayed.recycle();
			img.clear();
			((ViewPager) container).removeView(img);
			views.remove(position);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so identity is the only match needed.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so a recreated screen starts from the intent again.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
	}

	// 图片滑动监听
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position, int prePosi) {
			// The page being left is reset to its base scale, so swiping back to it shows it
			// unzoomed.
			ImageViewTouch imageViewTouch = imageAdapter.views.get(prePosi);
			if (imageViewTouch != null) {
				imageViewTouch.setImageBitmapResetBase(
						imageViewTouch.mBitmapDisplayed.getBitmap(), true);
			}
			mPosition = position;
			tv_num.setText(String.format("%d/%d", mPosition + 1, images.length));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				mOnPagerScoll = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;

			}

		}
	};

	private ImageViewTouch getCurrentImageView() {
		if (imageAdapter == null) {
			return null;
		}
		// Returns null when the current position has no live page in the map.
		return imageAdapter.views.get(viewPager
				.getCurrentItem());
	}

	/**
	 * 设置图片触摸监听
	 * 
	 * @param rootView
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupOnTouchListeners(View rootView) {
		// The same version check guards the scale detector's use below, so it is never called
		// while null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent e) {
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(e);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(e);
				}

				// Here we implement our pager change/fling feature
				ImageViewTouch view = getCurrentImageView();

				if (null != view && !mOnScale) {
					Matrix m = view.getImageViewMatrix();
					// Maps the bitmap's bounds through the image matrix to get its on-screen
					// rectangle.
					RectF rect = new RectF(0, 0, view.mBitmapDisplayed
							.getBitmap().getWidth(), view.mBitmapDisplayed
							.getBitmap().getHeight());

					m.mapRect(rect);

					// If the image overflows both the left and right edges, the pager gets nothing
					// and drags pan the image; e.g. left -200 and right 1300 on a 1080-wide view
					// pans, while left 0 lets the pager page.
					if (rect.right > view.getWidth() + 0.1 && rect.left < -0.1) {

					} else {
						try {
							// An ArrayIndexOutOfBoundsException from the pager's touch handling is
							// swallowed so the touch is simply dropped.
							viewPager.onTouchEvent(e);
						} catch (ArrayIndexOutOfBoundsException ex) {
						}
					}
				}
				// Every touch is consumed, so the pager sees only what this listener forwards.
				return true;
			}
		};

		rootView.setOnTouchListener(onTouchListener);
	}

	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * The last scale and focus point from onScale, used when the pinch ends.
		 */
		float currentMiddleX, currentMiddleY, currentScale;

		public MyOnScaleGestureListener() {
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			final ImageViewTouch view = getCurrentImageView();
			if (null != view) {
				// Past the maximum, e.g. scale 4.5 with max 3, the animated zoom gets 4.5 / 3 =
				// 1.5 and 1, and the value is then pinned to 3; below the minimum it is pinned to
				// mMinZoom the same way.
				if (currentScale > view.mMaxZoom) {
					view.zoomToNoCenterWithAni(currentScale / view.mMaxZoom, 1,
							currentMiddleX, currentMiddleY);
					currentScale = view.mMaxZoom;
					view.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < view.mMinZoom) {
					view.zoomToNoCenterWithAni(currentScale, view.mMinZoom,
							currentMiddleX, currentMiddleY);
					currentScale = view.mMinZoom;
					view.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					view.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}

				view.center(true, true);
				// Keeps taps, scrolls and paging blocked for 300 ms after the pinch so trailing
				// finger movement is ignored.
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;

		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float focusX,
				float focusY) {
			ImageViewTouch view = getCurrentImageView();

			if (null != view) {

				// The new scale is the view's scale times this event's factor: 2.0 * 1.1 gives
				// 2.2.
				float scale = view.getScale() * detector.getScaleFactor();

				currentScale = scale;
				currentMiddleX = focusX;
				currentMiddleY = focusY;
				if (detector.isInProgress()) {
					view.zoomToNoCenter(scale, focusX, focusY);
				}
			}

			return true;
		}
	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mControlsShow) {
				hideControls();
			} else {
				showControls();
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused)
				return false;

			ImageViewTouch imageView = getCurrentImageView();

			if (null != imageView) {
				// For an image shrunk to fit (base zoom below 1), double tap switches between
				// scale 1 and 3 at the tap point, with 2 as the split.
				if (imageView.mBaseZoom < 1f) {
					if (imageView.getScale() > 2f) {
						imageView.zoomTo(1f);
					} else {
						imageView.zoomToPoint(3f, e.getX(), e.getY());
					}
				} else {
					// Otherwise the split is the midpoint of min and max: min 1 and max 3 give 2,
					// so scale 2.5 goes to min and 1.5 zooms to max at the tap.
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView
								.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
					}
				}
			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {

			return super.onUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!mOnScale) {
				if (mPaused)
					return false;

				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null) {
					// The distances are previous position minus current, so they are negated to
					// move the image with the finger.
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);

					imageView.center(true, true);
				}
			}
			return true;
		}

	}

}
