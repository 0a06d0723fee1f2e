package helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with one half of a circle: the LEFT half has its flat side on the right edge, the RIGHT half on
 * the left edge, so two views side by side make one circle.
 */
public class SemiCircleDrawable extends Drawable {

    public enum Direction {LEFT, RIGHT}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Direction direction;

    public SemiCircleDrawable(int color, Direction direction) {
        paint.setColor(color);
        this.direction = direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (direction == Direction.LEFT) {
            canvas.drawArc(new RectF(b.left, b.top, b.right + b.width(), b.bottom), 90, 180, true, paint);
        } else {
            canvas.drawArc(new RectF(b.left - b.width(), b.top, b.right, b.bottom), 270, 180, true, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
