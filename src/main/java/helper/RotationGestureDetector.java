/*
 * Follows two pointer ids through raw MotionEvents. On each move while both fingers are down, it
 * computes how far the line joining them turned since the previous move, then calls the listener,
 * which reads that value through getAngle. The owner must pass every touch event of the view into
 * onTouchEvent, so the down and up events keep the ids in step.
 */
package helper;

import android.view.MotionEvent;

/**
 * Reports two-finger rotation: getAngle() is the angle in degrees the line through both fingers turned since the
 * last move, positive when the fingers turn counter-clockwise on screen.
 */
public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Last known positions: the s fields hold the first finger, the f fields the second.
     */
    private float fX, fY, sX, sY;

    /**
     * These are ids rather than indexes. Indexes can change between events, so each event looks
     * them up again with findPointerIndex.
     */
    private int ptrID1 = INVALID_POINTER_ID, ptrID2 = INVALID_POINTER_ID;

    private float mAngle;

    private OnRotationGestureListener mListener;

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the newest extra finger is tracked. A third finger replaces the second and
                // resets the baseline from the current positions, so no jump is reported.
                ptrID2 = event.getPointerId(event.getActionIndex());
                sX = event.getX(event.findPointerIndex(ptrID1));
                sY = event.getY(event.findPointerIndex(ptrID1));
                fX = event.getX(event.findPointerIndex(ptrID2));
                fY = event.getY(event.findPointerIndex(ptrID2));
                break;
            case MotionEvent.ACTION_MOVE:
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    float nsX = event.getX(event.findPointerIndex(ptrID1));
                    float nsY = event.getY(event.findPointerIndex(ptrID1));
                    float nfX = event.getX(event.findPointerIndex(ptrID2));
                    float nfY = event.getY(event.findPointerIndex(ptrID2));
                    // The value is the turn since the last move only. A listener that wants the
                    // total rotation must add the values up.
                    mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);
                    fX = nfX;
                    fY = nfY;
                    sX = nsX;
                    sY = nsY;
                    if (mListener != null) {
                        mListener.OnRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == ptrID1) {
                    // If the first finger lifts, the second takes its place. Rotation then stops
                    // until a new second finger lands.
                    ptrID1 = ptrID2;
                }
                ptrID2 = INVALID_POINTER_ID;
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private static float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        double angle1 = Math.atan2(fY - sY, fX - sX);
        double angle2 = Math.atan2(nfY - nsY, nfX - nsX);
        // Wraps into -180..180. For example, an old line at 170° and a new one at -170° give 340,
        // which becomes -20, a small turn rather than almost a full circle.
        float angle = (float) Math.toDegrees(angle1 - angle2) % 360;
        if (angle < -180) angle += 360;
        if (angle > 180) angle -= 360;
        return angle;
    }

}
