/*
 * Wraps a GestureDetector whose fling handler turns a long, fast, mostly horizontal fling into one
 * of two direction callbacks. onTouch first reports down and up, then feeds the detector. When a
 * fling ends on the up, it sends the view a cancel copy and consumes the real up. Subclasses
 * override only the empty callbacks they need.
 */
package util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a scrolling list: a horizontal fling reports a swipe in either direction,
 * and the finger going down and up is reported as well. Every event reaches the list, so it still
 * scrolls and its rows still take clicks and long presses, except the up that ends a reported
 * swipe: the list gets a cancel in its place, so the swipe neither clicks nor long-presses a row.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Fling thresholds, compared with the detector's pixel distances and pixels-per-second
     * velocity; both limits are strict.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without its down event; with no start point
                // there is no distance to test.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mostly horizontal fling counts; vertical ones are list scrolling.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    // E.g. dx -150, dy 40 and velocityX -800 pass all three tests, and since dx is
                    // negative this calls onSwipeRightToLeft.
                    if (dx < 0) {
                        onSwipeRightToLeft();
                    } else {
                        onSwipeLeftToRight();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                break;
            default:
                break;
        }
        // On an up, the detector returns true only when onFling took the fling, since the other
        // simple-listener callbacks return false; so true here means a swipe was just reported.
        if (gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            v.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    /** A fling from right to left. */
    public void onSwipeRightToLeft() {
    }

    /** A fling from left to right. */
    public void onSwipeLeftToRight() {
    }

    /** A finger touched the view. */
    public void onTouchDown() {
    }

    /** The last finger left the view, or the gesture was cancelled. */
    public void onTouchUp() {
    }
}
