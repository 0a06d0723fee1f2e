/*
 * An EditText that keeps the platform's edit-text style and only swaps the typeface for the
 * bundled BYekan font. Every constructor funnels into the three-argument one, which loads the font
 * from assets on each construction.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class BYekanEditText extends EditText {

    public BYekanEditText(Context context) {
        this(context, null);
    }

    public BYekanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BYekanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf"));
    }

}
