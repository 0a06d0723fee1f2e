/*
 * Draws a faint full ring, a blue arc and centered text, and each setter calls invalidate to
 * redraw. setProgress draws a fixed arc that sweeps progress degrees clockwise from the top.
 * startSpinning reuses progress as the start angle of a 60-degree arc, which onDraw advances by 8
 * degrees per frame until setProgress is called.
 */
package model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress view: progress is in degrees (0..360); while spinning, a short arc turns.
 */
public class ProgressWheel extends View {
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG), bar = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private boolean spinning;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(6 * density);
        rim.setColor(0x33000000);
        // Copies the rim's stroke style and width so both arcs line up; only the color is changed
        // afterwards.
        bar.set(rim);
        bar.setColor(0xFF2196F3);
        textPaint.setColor(0xFF444444);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        spinning = false;
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = rim.getStrokeWidth();
        bounds.set(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(bounds, 0, 360, false, rim);
        if (spinning) {
            // For example, 356 becomes 4, and the arc is drawn from -86 degrees, just clockwise of
            // the top.
            progress = (progress + 8) % 360;
            canvas.drawArc(bounds, progress - 90, 60, false, bar);
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(bounds, -90, progress, false, bar);
        }
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
