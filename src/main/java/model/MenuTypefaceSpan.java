/*
 * Applies one fixed Typeface to spanned text in both the draw and the measure pass, so measured
 * widths match the drawn glyphs; the family string only goes to the TypefaceSpan superclass.
 */
package model;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class MenuTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public MenuTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
