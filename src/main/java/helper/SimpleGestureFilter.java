/*
 * Wraps a GestureDetector that reports back to this object. The owner forwards touch events
 * through onTouchEvent, and fling and double-tap callbacks become calls on the listener. All three
 * thresholds start at 0 and should be set before use, since with a maximum distance of 0 every
 * fling that moves at all is rejected.
 */
package helper;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipes (1 up, 2 down, 3 left, 4 right) and reports double taps.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    private int swipeMinDistance, swipeMaxDistance, swipeMinVelocity;

    private final GestureDetector detector;

    private final SimpleGestureListener listener;

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }

    public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
        this.detector = new GestureDetector(activity, this);
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void setSwipeMinDistance(int distance) {
        swipeMinDistance = distance;
    }

    public void setSwipeMaxDistance(int distance) {
        swipeMaxDistance = distance;
    }

    public void setSwipeMinVelocity(int velocity) {
        swipeMinVelocity = velocity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = Math.abs(e1.getX() - e2.getX());
        float dy = Math.abs(e1.getY() - e2.getY());
        // Travel past the maximum on either axis cancels the swipe; with a maximum of 300, a 350
        // px fling across is ignored.
        if (dx > swipeMaxDistance || dy > swipeMaxDistance) {
            return false;
        }
        // The horizontal test comes first, so a diagonal fling that is long and fast enough on
        // both axes counts as left or right.
        if (Math.abs(velocityX) > swipeMinVelocity && dx > swipeMinDistance) {
            listener.onSwipe(e1.getX() > e2.getX() ? 3 : 4);
        } else if (Math.abs(velocityY) > swipeMinVelocity && dy > swipeMinDistance) {
            listener.onSwipe(e1.getY() > e2.getY() ? 1 : 2);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }

}
