/*
 * Span that sets the paint's typeface for both measuring and drawing, so layout and rendering use
 * the same font.
 */
package fr.fentefen.lefigarov3.ui.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its range with the given Typeface, keeping any bold or italic style the text already has.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    private void applyTypeface(Paint paint) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as normal style, 0.
        int oldStyle = old == null ? 0 : old.getStyle();
        // Styles that the old typeface has and the new one lacks are faked. For example, old
        // BOLD_ITALIC (3) with a new NORMAL (0) gives 3, so fake bold and a -0.25 skew are both
        // set.
        int fake = oldStyle & ~mTypeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(mTypeface);
    }
}
