/*
 * Drives the image entirely through its own Matrix. reset fits the drawable whenever the image or
 * the view size changes. Pinching scales about the fingers' focus point, and one-finger moves
 * translate the image. After every change, fit clamps the position before the matrix is applied.
 * isZoom tells owners whether the image is zoomed past its fitted size.
 */
package helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView shown fitted and centred that zooms by pinching (up to 4x) and pans with one finger while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4;

    private final Matrix matrix = new Matrix();

    /**
     * scale is relative to the fitted size and stays within 1..MAX_SCALE. lastX and lastY hold the
     * previous touch position for panning.
     */
    private float scale = 1, lastX, lastY;

    private ScaleGestureDetector scaleDetector;

    private OnZoomListener zoomListener;

    public interface OnZoomListener {
        void OnZoom();
    }

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamping before the factor is taken makes the factor 1 at the limits. At scale
                // 4, a further pinch out gives newScale 4 and factor 1, so the matrix stays put.
                float newScale = Math.max(1, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fit();
                if (zoomListener != null) {
                    zoomListener.OnZoom();
                }
                return true;
            }
        });
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public boolean isZoom() {
        return scale > 1;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans only while zoomed and with exactly one pointer, so a pinch is not also read as a
        // drag.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && isZoom()) {
            // Moves by the change since the previous event; fit then undoes any part that would
            // open a gap at an edge.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            fit();
        }
        // After a finger lifts, the remaining one is followed.
        int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(i);
        lastY = event.getY(i);
        return true;
    }

    /**
     * Fits the drawable inside the view, centred, unzoomed.
     */
    private void reset() {
        Drawable d = getDrawable();
        // matrix is null when ImageView's own constructor calls setImageDrawable before this
        // class's fields are set. A width of 0 means the view is not laid out yet, and
        // onSizeChanged will reset it later.
        if (matrix == null || d == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1;
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image centred along a side where it is smaller than the view, and its edges on or past the
     * view's edges where it is larger.
     */
    private void fit() {
        RectF r = new RectF(0, 0, getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth(),
                getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Smaller than the view: shift so both margins are equal. With size 100 and an image
            // spanning 20..60, the shift is (100-20-60)/2 = 10, which moves it to 30..70.
            return (size - start - end) / 2;
        }
        // Larger than the view: pull a gap at either end back to the edge. A start at 15 gives
        // -15, and an end at 90 in a 100 px view gives 10.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

}
