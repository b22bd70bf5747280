/*
 * Turns touch events on a view into four-direction swipe callbacks. onTouch passes every event to
 * a GestureDetector. On a fling, its listener picks the axis with the larger travel and requires
 * both the distance and the velocity on that axis to exceed 100. It then calls onSwipeRight,
 * onSwipeLeft, onSwipeBottom or onSwipeTop according to the sign of the travel. Those hooks only
 * log and return false here, and whatever an override returns becomes the fling result.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TranslatorSwipeTouch implements View.OnTouchListener {

    private static final String TAG = TranslatorSwipeTouch.class.getSimpleName();

    private final GestureDetector detector;

    public TranslatorSwipeTouch(Context context) {
        detector = new GestureDetector(context, new TranslatorGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        // Claim the down event on a view that would not, so the rest of the gesture arrives.
        return handled || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !v.isClickable() && !v.isLongClickable());
    }

    private class TranslatorGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distance is in pixels and velocity in pixels per second, the units MotionEvent
         * coordinates and GestureDetector report.
         */
        private final int GESTURE_THRESHOLD = 100;
        private final int GESTURE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Equal travel on both axes falls to the vertical branch. For example, diffX 150
                // and diffY 40 with velocityX 300 is a right swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > GESTURE_THRESHOLD && Math.abs(velocityX) > GESTURE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            result = onSwipeRight();
                        } else {
                            result = onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > GESTURE_THRESHOLD && Math.abs(velocityY) > GESTURE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            result = onSwipeBottom();
                        } else {
                            result = onSwipeTop();
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception is logged, and the fling then reports false.
                Log.d(TAG, "" + exception.getMessage());
            }
            return result;
        }
    }

    public boolean onSwipeRight() {
        Log.i(TAG, "Right");
        return false;
    }

    public boolean onSwipeLeft() {
        Log.i(TAG, "Left");
        return false;
    }

    public boolean onSwipeTop() {
        Log.i(TAG, "Top");
        return false;
    }

    public boolean onSwipeBottom() {
        Log.i(TAG, "Bottom");
        return false;
    }
}
