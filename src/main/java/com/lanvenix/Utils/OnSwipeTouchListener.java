package com.lanvenix.Utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into two gestures: a tap calls onClick and a downward swipe calls onSwipeDown.
 * Subclasses override the ones they need; the others do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * The touch is taken from its first event (onDown returns true), so the rest of the gesture
     * reaches this listener even on a view that is not clickable.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeDown() {
    }

    public void onClick() {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        /**
         * A swipe down is a fling that moves further down than sideways, by more than
         * SWIPE_DISTANCE pixels and faster than SWIPE_VELOCITY pixels a second.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                return false;
            }
            float distanceY = e2.getY() - e1.getY();
            float distanceX = e2.getX() - e1.getX();
            if (distanceY > SWIPE_DISTANCE && distanceY > Math.abs(distanceX) && velocityY > SWIPE_VELOCITY) {
                onSwipeDown();
                return true;
            }
            return false;
        }
    }
}
