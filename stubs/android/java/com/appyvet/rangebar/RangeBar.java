// Stand-in for MaterialRangeBar's RangeBar (com.appyvet.rangebar): two thumbs on a line of ticks; a drag moves the nearer thumb and reports both pins.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float tickStart = 0, tickEnd = 5, tickInterval = 1;
    private int left, right = 5;
    private boolean draggingLeft;
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * dp);
        paint.setStrokeWidth(2 * dp);
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    /**
     * setTickEnd here, like the other tick setters, never checks the tick count; MaterialRangeBar
     * throws an IllegalArgumentException when it would leave fewer than two ticks.
     */
    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        resetPins();
    }

    /**
     * Values outside the ticks are clamped to the nearest end and a right value below the left is
     * raised to it; MaterialRangeBar instead throws an IllegalArgumentException for pin values out
     * of range.
     */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        left = index(leftValue);
        right = Math.max(left, index(rightValue));
        invalidate();
    }

    private void resetPins() {
        left = 0;
        right = tickCount() - 1;
        invalidate();
    }

    private int tickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval + 1e-4f) + 1;
    }

    private int index(float value) {
        return Math.max(0, Math.min(tickCount() - 1, Math.round((value - tickStart) / tickInterval)));
    }

    private String value(int index) {
        return new BigDecimal(Float.toString(tickStart)).add(new BigDecimal(Float.toString(tickInterval)).multiply(BigDecimal.valueOf(index)))
                .stripTrailingZeros().toPlainString();
    }

    private float x(int index) {
        float pad = 16 * dp;
        return tickCount() < 2 ? pad : pad + (getWidth() - 2 * pad) * index / (tickCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (72 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 2 / 3f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x(0), y, x(tickCount() - 1), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(x(left), y, x(right), y, paint);
        for (int i : new int[]{left, right}) {
            canvas.drawCircle(x(i), y, 8 * dp, paint);
            canvas.drawText(formatter == null ? value(i) : formatter.format(value(i)), x(i), y - 16 * dp, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pad = 16 * dp;
        int count = tickCount();
        int index = count < 2 ? 0 : Math.round((event.getX() - pad) / (getWidth() - 2 * pad) * (count - 1));
        index = Math.max(0, Math.min(count - 1, index));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggingLeft = index < left || Math.abs(index - left) < Math.abs(index - right);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int l = draggingLeft ? Math.min(index, right) : left;
        int r = draggingLeft ? right : Math.max(index, left);
        if (l != left || r != right) {
            left = l;
            right = r;
            invalidate();
            if (listener != null) {
                listener.onRangeChangeListener(this, left, right, value(left), value(right));
            }
        }
        return true;
    }
}
