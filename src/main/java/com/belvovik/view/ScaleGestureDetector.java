/*
 * Adapts the platform scale detector to a listener with a wider onScale. An inner anonymous
 * listener forwards each callback and adds the focus point to onScale. It casts the detector back
 * to this subclass, which holds because the platform passes the detector that owns the listener.
 */
package com.belvovik.view;

import android.content.Context;

/**
 * Android's two-finger scale detector whose onScale also gets the focus point. Double-tap-and-drag
 * scaling is off, so a double tap stays a double tap.
 */
public class ScaleGestureDetector extends android.view.ScaleGestureDetector {

    public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
        super(context, new OnScaleGestureListener() {
            @Override
            public boolean onScale(android.view.ScaleGestureDetector detector) {
                return listener.onScale((ScaleGestureDetector) detector, detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
                return listener.onScaleBegin((ScaleGestureDetector) detector);
            }

            @Override
            public void onScaleEnd(android.view.ScaleGestureDetector detector) {
                listener.onScaleEnd((ScaleGestureDetector) detector);
            }
        });
        setQuickScaleEnabled(false);
    }

    /**
     * onScaleBegin defaults to true so the gesture goes ahead; onScale defaults to false, which
     * keeps the detector's previous span, so its factor keeps measuring from the last accepted
     * event.
     */
    public static class SimpleOnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
