// Stand-in for ExpandableLayout's ExpandableRelativeLayout (com.github.aakira.expandablelayout): starts collapsed; expand and collapse animate its height, and isExpanded() changes when the animation ends.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private boolean expanded, target;
    private float fraction;
    private ValueAnimator animator;

    /**
     * Unlike the library, this ignores layout attributes such as ael_expanded, ael_duration and
     * ael_orientation, so it always starts collapsed, animates only its height and takes 300 ms.
     */
    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        animateTo(!target);
    }

    public void expand() {
        animateTo(true);
    }

    public void collapse() {
        animateTo(false);
    }

    private void animateTo(final boolean expand) {
        ValueAnimator old = animator;
        target = expand;
        animator = ValueAnimator.ofFloat(fraction, expand ? 1 : 0).setDuration(300);
        if (old != null) {
            old.cancel();
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == animator) {
                    expanded = expand;
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredHeight() * fraction));
    }
}
