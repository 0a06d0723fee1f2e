/*
 * A TextView that keeps the default text style and uses DataPresenter.getMyriadProLight for its
 * typeface. Each constructor funnels into the three-argument one, which applies the font.
 */
package fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import helper.DataPresenter;

public class MyriadLightTextView extends TextView {

    public MyriadLightTextView(Context context) {
        this(context, null);
    }

    public MyriadLightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MyriadLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DataPresenter.getMyriadProLight(context));
    }

}
