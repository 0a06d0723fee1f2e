/*
 * A TextView whose typeface comes from DataPresenter.getIonic. The default text style is kept, and
 * all constructors chain to the three-argument one, which sets the font.
 */
package fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import helper.DataPresenter;

public class IonicTextView extends TextView {

    public IonicTextView(Context context) {
        this(context, null);
    }

    public IonicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IonicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DataPresenter.getIonic(context));
    }

}
