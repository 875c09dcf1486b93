/*
 * Wraps the platform detector so a SimpleOnGestureListener subclass with onUp can react to every
 * finger lift, not just to taps.
 */
package com.belvovik.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Android's gesture detector that also reports the finger being lifted (onUp).
 */
public class GestureDetector extends android.view.GestureDetector {
    private final SimpleOnGestureListener mListener;

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        super(context, listener);
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The platform detector handles the event first, so callbacks such as onSingleTapUp fire
        // before onUp.
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The event counts as handled if either the detector or onUp claims it.
            handled |= mListener.onUp(ev);
        }
        return handled;
    }

    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
        /** The last finger went up. */
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }
}
