package fr.fentefen.lefigarov3.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtilsBase {

    /**
     * Assigned by FontUtils.initializeFonts; null until then.
     */
    public static Typeface FONT_ROBOTO_REGULAR;

    /**
     * Sets the typeface on a TextView (or subclass); other views and null targets are left alone.
     */
    public static void applyFont(View target, Typeface typeface) {
        if (target instanceof TextView && typeface != null) {
            ((TextView) target).setTypeface(typeface);
        }
    }

    /**
     * Applies the typeface to root and every TextView below it.
     */
    public static void overrideFonts(View root, Typeface typeface) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(group.getChildAt(i), typeface);
            }
        } else {
            applyFont(root, typeface);
        }
    }
}
