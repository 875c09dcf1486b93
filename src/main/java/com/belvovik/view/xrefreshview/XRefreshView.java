/*
 * Moves the header by scrolling the whole container. The header is added first with a negative top
 * margin equal to its height, so scrollTo(0, -mOffset) slides it into view while the content
 * follows. dispatchTouchEvent decides for each gesture whether moves go to the header or to the
 * content. moveHeader turns the offset into the NORMAL and READY states, release turns READY into
 * REFRESHING and calls the listener, and stopRefresh takes it through COMPLETE back to NORMAL.
 * Dragged and animated changes alike go through mOffset and scrollTo, and a drag cancels any
 * running animation.
 */
package com.belvovik.view.xrefreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.belvovik.view.xrefreshview.callback.IHeaderCallBack;

/**
 * Pull-to-refresh container around one content view (the RecyclerView of frag_sub). The header
 * given to setCustomHeaderView sits just above the content. Pulling down while the content is at
 * its top reveals it; letting go once it is fully out starts a refresh, which lasts until
 * stopRefresh.
 */
public class XRefreshView extends LinearLayout {
    private View mHeaderView;
    private IHeaderCallBack mHeaderCallBack;
    private int mHeaderHeight;
    private SimpleXRefreshListener mRefreshListener;
    /**
     * NORMAL becomes READY on a full pull, READY becomes REFRESHING on release, REFRESHING becomes
     * COMPLETE on stopRefresh, and COMPLETE goes back to NORMAL after the pinned time.
     */
    private XRefreshViewState mState = XRefreshViewState.STATE_NORMAL;

    /**
     * This flag and the next are read only by isStopLoadMore.
     */
    private boolean mPullLoadEnable = true;
    private boolean mRecyclerViewPullUp = true;
    private boolean mMoveForHorizontal = true;
    private boolean mDisallowIntercept = false;
    private int mPinnedTime;

    /** How far the header is pulled out, in pixels. */
    private int mOffset;
    private float mLastX, mLastY;
    /**
     * Reset on each down: mDecided once the touch passes the slop, mHorizontal for its direction
     * at that moment, mPulling once the header owns the gesture.
     */
    private boolean mDecided, mHorizontal, mPulling;
    /**
     * How far in pixels a finger must move before the gesture's direction is fixed.
     */
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 设置是否可以上拉加载 */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /** 是否开启RecyclerView滑到底部自动加载更多 */
    public void enableRecyclerViewPullUp(boolean enable) {
        mRecyclerViewPullUp = enable;
    }

    /** Loading more is off whenever pulling up or the RecyclerView's own pull-up is off. */
    public boolean isStopLoadMore() {
        return !mPullLoadEnable || !mRecyclerViewPullUp;
    }

    /** The header should implement IHeaderCallBack to follow the refresh states. */
    public void setCustomHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        // Without the callback the header gets no state changes and is never shown or hidden here,
        // only scrolled.
        mHeaderCallBack = header instanceof IHeaderCallBack ? (IHeaderCallBack) header : null;
        if (mHeaderCallBack != null) {
            mHeaderHeight = mHeaderCallBack.getHeaderHeight();
        } else {
            // A plain view is measured without limits to learn its natural height.
            header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderHeight = header.getMeasuredHeight();
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // The negative margin keeps the header just above the visible area, so offset 0 shows only
        // the content.
        lp.topMargin = -mHeaderHeight;
        // Index 0 puts the header first, so the content stays the last child, which
        // dispatchTouchEvent relies on.
        addView(header, 0, lp);
    }

    /** How long (ms) the header stays shown after a refresh ends. */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    /** false: a gesture that starts sideways never pulls the header. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        mMoveForHorizontal = isForHorizontalMove;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** While true, vertical moves go to the content only (e.g. a drag inside the RecyclerView). */
    public void disallowInterceptTouchEvent(boolean isIntercept) {
        mDisallowIntercept = isIntercept;
    }

    /** Ends a running refresh; the header hides after the pinned time. */
    public void stopRefresh() {
        // Only a running refresh can be stopped; in any other state the call does nothing.
        if (mState != XRefreshViewState.STATE_REFRESHING) {
            return;
        }
        mState = XRefreshViewState.STATE_COMPLETE;
        if (mHeaderCallBack != null) {
            mHeaderCallBack.onStateFinish(true);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == XRefreshViewState.STATE_COMPLETE) {
                    mState = XRefreshViewState.STATE_NORMAL;
                    if (mHeaderCallBack != null) {
                        mHeaderCallBack.onStateNormal();
                    }
                    // Scrolls the header away; the animator hides it once the offset reaches 0.
                    animateTo(0);
                }
            }
        }, mPinnedTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are stored, so the deltas between moves are plain finger
                // travel.
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                mDecided = false;
                mHorizontal = false;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling) {
                    // Half the finger travel moves the header, which gives the pull resistance:
                    // 100px of drag reveals 50px.
                    moveHeader((ev.getRawY() - mLastY) / 2);
                    mLastY = ev.getRawY();
                    return true;
                }
                View content = getChildAt(getChildCount() - 1);
                // The content is taken to be the last child; with no header, or with only the
                // header, the event passes through untouched.
                if (mDisallowIntercept || mHeaderView == null || content == mHeaderView) {
                    break;
                }
                float dx = ev.getRawX() - mLastX;
                float dy = ev.getRawY() - mLastY;
                if (!mDecided) {
                    // Below the slop in both axes nothing is decided and the last position is not
                    // updated, so travel adds up from the down point.
                    if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                        break;
                    }
                    mDecided = true;
                    // Direction is fixed once per gesture, by the larger axis at the moment the
                    // slop is crossed.
                    mHorizontal = Math.abs(dx) > Math.abs(dy);
                }
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                if (mHorizontal && !mMoveForHorizontal) {
                    break;
                }
                // The header takes over when it is already out, so upward moves can push it back,
                // or when the finger moves down while the content cannot scroll further up.
                if (mOffset > 0 || (dy > 0 && !content.canScrollVertically(-1))) {
                    // From here on the gesture belongs to the header: the content gets a cancel.
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sent through super so the content ends its own gesture instead of simply
                    // seeing no further moves.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    moveHeader(dy / 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // The up or cancel is kept from the content, which already got a cancel when
                    // the pull began.
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveHeader(float delta) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Clamped at 0 so pushing up never scrolls past the content's top; the int cast drops any
        // fraction of a pixel on each move.
        mOffset = Math.max(0, mOffset + (int) delta);
        scrollTo(0, -mOffset);
        // During a refresh or its completion the header still follows the finger, but its state
        // and text are left alone.
        if (mHeaderCallBack == null || mState == XRefreshViewState.STATE_REFRESHING
                || mState == XRefreshViewState.STATE_COMPLETE) {
            return;
        }
        if (mOffset > 0) {
            mHeaderCallBack.show();
        }
        // The percent is 1.0 at exactly the header height; 90px of a 180px header gives 0.5.
        mHeaderCallBack.onHeaderMove((double) mOffset / mHeaderHeight, mOffset, (int) delta);
        // State callbacks fire only when the offset crosses the header height, not on every move.
        if (mOffset >= mHeaderHeight && mState != XRefreshViewState.STATE_READY) {
            mState = XRefreshViewState.STATE_READY;
            mHeaderCallBack.onStateReady();
        } else if (mOffset < mHeaderHeight && mState != XRefreshViewState.STATE_NORMAL) {
            mState = XRefreshViewState.STATE_NORMAL;
            mHeaderCallBack.onStateNormal();
        }
    }

    private void release() {
        if (mState == XRefreshViewState.STATE_REFRESHING) {
            // Dragged during a refresh: settle back to the fully shown header, or stay lower if it
            // was not pulled that far.
            animateTo(Math.min(mOffset, mHeaderHeight));
        } else if (mState == XRefreshViewState.STATE_READY) {
            mState = XRefreshViewState.STATE_REFRESHING;
            if (mHeaderCallBack != null) {
                mHeaderCallBack.onStateRefreshing();
            }
            // Rests at exactly the header height however far it was pulled; the listener is called
            // after the animation starts.
            animateTo(mHeaderHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(true);
            }
        } else if (mState != XRefreshViewState.STATE_COMPLETE) {
            animateTo(0);
        }
    }

    private void animateTo(final int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, so a cancelled animation or a drag hands over without a
        // jump.
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                scrollTo(0, -mOffset);
                // The header is hidden only when the animation actually reaches 0.
                if (mOffset == 0 && mHeaderCallBack != null) {
                    mHeaderCallBack.hide();
                }
            }
        });
        mAnimator.start();
    }

    /** 刷新监听: only onRefresh is needed by the screens. */
    public static class SimpleXRefreshListener {
        /** @param isPullDown true when the user pulled the header down */
        public void onRefresh(boolean isPullDown) {
        }
    }
}
