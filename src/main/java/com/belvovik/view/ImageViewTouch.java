/*
 * Keeps three matrices so a bitmap can be fitted, zoomed and panned in a view drawn with
 * ScaleType.MATRIX. getProperBaseMatrix redoes the fitting whenever the bitmap or the view size
 * changes. Zoom and pan calls touch only the supplementary matrix. Every change ends by handing
 * getImageViewMatrix (base, then supp) to the view. getScale reads the supplementary matrix alone,
 * so it is the user's zoom relative to the fit. The zoom calls that centre then run center, which
 * pulls the image back to the edges or into the middle.
 */
package com.belvovik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * An image view that zooms and pans its bitmap. The base matrix fits the whole bitmap into the
 * view, centred; the user's zoom and pan go on top of it, and getScale() is that zoom (1 = fitted).
 */
public class ImageViewTouch extends ImageView {
    /** The bitmap on show; the holder is never null. */
    public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
    /**
     * Zoom bounds kept for callers; the zoom methods here take any scale as given and do not clamp
     * to them.
     */
    public float mMaxZoom = 3f;
    public float mMinZoom = 1f;
    /** The scale of the fitting: below 1 the bitmap is larger than the view. */
    public float mBaseZoom = 1f;

    /**
     * The fitting alone, identity while there is no bitmap or no size.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan, made only of equal-factor scales and translations.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused as the output of getImageViewMatrix, so callers get the same object back each time.
     */
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues in getScale.
     */
    private final float[] mValues = new float[9];

    public ImageViewTouch(Context context) {
        super(context);
        // MATRIX is needed; with any other scale type the view applies its own scaling instead of
        // the matrix set here.
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted to the view; resetSupp also drops the user's zoom and pan. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmapDisplayed.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        // The base is redone before composing because it depends on the new bitmap's size; with
        // resetSupp false the old zoom and pan are reapplied on top of the new fit.
        getProperBaseMatrix();
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    public void clear() {
        // A null bitmap leaves the base at identity and drops the user's transform.
        setImageBitmapResetBase(null, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit depends on the view size, so it is redone only when the bounds change; before
        // the first layout the width is 0 and the base stays identity.
        if (changed) {
            getProperBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void getProperBaseMatrix() {
        mBaseMatrix.reset();
        Bitmap bitmap = mBitmapDisplayed.bitmap;
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // The smaller ratio makes the whole bitmap fit: a 1000x500 bitmap in a 500x500 view gives
        // min(0.5, 1) = 0.5, drawn 500x250.
        mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
        mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
        // Splits the leftover space evenly: in that example (500 - 500) / 2 = 0 across and (500 -
        // 250) / 2 = 125 down.
        mBaseMatrix.postTranslate((viewWidth - w * mBaseZoom) / 2f, (viewHeight - h * mBaseZoom) / 2f);
    }

    /** The matrix the bitmap is drawn with: the fitting followed by the user's zoom and pan. */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // postConcat applies supp after the base, so the user's zoom and pan act in view pixels on
        // the already fitted image.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the x scale is read; zooms here always post equal x and y factors and no rotation,
        // so this one value is the whole zoom.
        return mValues[Matrix.MSCALE_X];
    }

    /** Zooms about the view's centre. */
    public void zoomTo(float scale) {
        zoomToNoCenterValue(scale, getWidth() / 2f, getHeight() / 2f);
        center(true, true);
    }

    /** Zooms about the given point, which stays where it is. */
    public void zoomToPoint(float scale, float x, float y) {
        zoomToNoCenterValue(scale, x, y);
        center(true, true);
    }

    /** Zooms about the point and leaves the image where that puts it (a pinch in progress). */
    public void zoomToNoCenter(float scale, float x, float y) {
        zoomToNoCenterValue(scale, x, y);
    }

    /** Plays a scaling of the view from one factor to another about the point. */
    public void zoomToNoCenterWithAni(float fromScale, float toScale, float x, float y) {
        // Animates the whole view, not the image matrix, so the supp matrix and getScale stay
        // unchanged; the real zoom has to be set on its own.
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, x, y);
        animation.setDuration(300);
        startAnimation(animation);
    }

    /** Sets the zoom to the value about the point, without centring. */
    public void zoomToNoCenterValue(float scale, float x, float y) {
        // Turns the absolute target into a relative factor: at scale 2, asking for 3 posts 1.5
        // about (x, y), which leaves that point where it is on screen.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, x, y);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Along each asked direction a bitmap smaller than the view is centred, and a larger one is
     * moved so that it leaves no gap at the edges.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.bitmap;
        if (bitmap == null) {
            return;
        }
        // The bitmap's own bounds mapped through the full matrix give where it is drawn, in view
        // pixels.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            deltaY = centerDelta(rect.top, rect.bottom, getHeight());
        }
        if (horizontal) {
            deltaX = centerDelta(rect.left, rect.right, getWidth());
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int viewSize) {
        if (end - start < viewSize) {
            // Smaller than the view: shift so the gaps are equal. With start 100, end 300 and
            // viewSize 500, (500 - 200) / 2 - 100 = 50, moving it to 150..350.
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            // Larger, with a gap before the start: slide back so the start meets the edge.
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        // Already covers the view on both sides, so there is no move.
        return 0;
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Holds the bitmap on show. */
    public static class DisplayedBitmap {
        /**
         * Set directly by setImageBitmapResetBase; the holder object itself is never replaced.
         */
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Lets go of the bitmap. It is not recycled: the image cache may hand the same bitmap to
         * the page again.
         */
        public void recycle() {
            bitmap = null;
        }
    }
}
