/*
 * A TextView with the default text style whose typeface is replaced by the BYekan font from
 * assets. All constructors chain to the three-argument one, which builds a new Typeface for each
 * view.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BYekanTextView extends TextView {

    public BYekanTextView(Context context) {
        this(context, null);
    }

    public BYekanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BYekanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf"));
    }

}
