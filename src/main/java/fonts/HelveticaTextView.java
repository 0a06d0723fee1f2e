/*
 * A TextView that keeps the platform text style and takes its typeface from
 * DataPresenter.getHelvetica. Every constructor delegates down to the three-argument one, where
 * the font is applied.
 */
package fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import helper.DataPresenter;

public class HelveticaTextView extends TextView {

    public HelveticaTextView(Context context) {
        this(context, null);
    }

    public HelveticaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HelveticaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DataPresenter.getHelvetica(context));
    }

}
