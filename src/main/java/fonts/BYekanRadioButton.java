/*
 * A RadioButton that keeps the platform's radio-button style and only changes the typeface to the
 * BYekan asset font. Each constructor chains down to the last one, which creates the typeface from
 * assets every time.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BYekanRadioButton extends RadioButton {

    public BYekanRadioButton(Context context) {
        this(context, null);
    }

    public BYekanRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public BYekanRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf"));
    }

}
