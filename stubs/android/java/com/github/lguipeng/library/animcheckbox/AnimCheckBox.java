// Stand-in for AnimCheckBox (com.github.lguipeng.library.animcheckbox): a round box with a checked state; a change may animate its check mark.
package com.github.lguipeng.library.animcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private float progress;

    /**
     * Unlike the library, this view reads none of its stroke or colour attributes, so the stroke
     * is always 2 dp and the colours are fixed.
     */
    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        if (!animate) {
            progress = checked ? 1 : 0;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(checked ? Color.rgb(0x1C, 0x84, 0xF7) : Color.GRAY);
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - paint.getStrokeWidth(), paint);
        if (progress > 0) {
            paint.setAlpha((int) (255 * progress));
            canvas.drawLine(w * 0.28f, h * 0.52f, w * 0.44f, h * 0.68f, paint);
            canvas.drawLine(w * 0.44f, h * 0.68f, w * 0.74f, h * 0.36f, paint);
        }
    }
}
