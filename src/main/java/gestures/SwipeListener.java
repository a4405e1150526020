/*
 * Renames SwipeTouchListener's direction callbacks: a left-to-right fling calls onSwipeRight and a
 * right-to-left one calls onSwipeLeft, and both are empty so a subclass overrides only what it
 * needs.
 */
package gestures;

import android.content.Context;

import util.SwipeTouchListener;

/**
 * The home grid's swipe listener: onSwipeLeft for a fling to the left, onSwipeRight for one to the
 * right. As in SwipeTouchListener, the list takes every event but the up that ends a swipe.
 */
public class SwipeListener extends SwipeTouchListener {

    public SwipeListener(Context context) {
        super(context);
    }

    @Override
    public void onSwipeLeftToRight() {
        onSwipeRight();
    }

    @Override
    public void onSwipeRightToLeft() {
        onSwipeLeft();
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
