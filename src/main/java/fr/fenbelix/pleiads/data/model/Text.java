/*
 * Holds the styling and content of one text item, with the animation and font kept as raw strings
 * and turned into enum constants only when they are read. getAnimation and getFont compare the
 * stored string with each constant's name. When the string is empty or matches no name, they fall
 * back to the no-animation constant or the undefined font. The other getters return their fields
 * unchanged.
 */
package fr.fenbelix.pleiads.data.model;

import android.graphics.Typeface;
import android.text.TextUtils;

import fr.fenbelix.pleiads.R;
import fr.fentefen.lefigarov3.utils.FontUtils;
import fr.fentefen.lefigarov3.utils.FontUtilsBase;

public class Text {
    private String animation;
    private String font;
    private String alignment;
    private float size;
    private String color;
    private String text;
    private float lineSpacing;

    /**
     * Matching is exact and case-sensitive, so a stored "FadeIn" does not equal "fadein" and
     * yields NO_ANIMATION.
     */
    public ANIMATION getAnimation() {
        ANIMATION animation = ANIMATION.NO_ANIMATION;
        if (TextUtils.isEmpty(this.animation)) {
            return animation;
        }
        for (ANIMATION a : ANIMATION.values()) {
            if (a.getName().equals(this.animation)) {
                return a;
            }
        }
        return animation;
    }

    /**
     * Returns the Typeface rather than the enum constant. An empty or unknown name, such as a
     * lowercase "lato", gives the UNDEFINED typeface.
     */
    public Typeface getFont() {
        Typeface font = FONT.UNDEFINED.getTypeface();
        if (TextUtils.isEmpty(this.font)) {
            return font;
        }
        for (FONT f : FONT.values()) {
            if (f.getName().equals(this.font)) {
                return f.getTypeface();
            }
        }
        return font;
    }

    public enum ANIMATION {
        /**
         * The lookup never reaches this constant's empty name, because an empty stored string
         * returns before the loop.
         */
        NO_ANIMATION("", 0),
        FLIP("flip", R.animator.pleiads_flip),
        GROW("grow", R.animator.pleiads_grow),
        ZOOM_L2R("zooml2r", R.animator.pleiads_zoom_l2r),
        ZOOM_R2L("zoomr2l", R.animator.pleiads_zoom_r2l),
        BOUNCE("bounce", R.animator.pleiads_bounce),
        /**
         * Like NO_ANIMATION, this constant carries 0 as its animator resource, so callers get 0
         * from getAnimation for it.
         */
        TYPE_ON("typedon", 0),
        FADE_IN("fadein", R.animator.pleiads_fade_in);

        private final String name;
        private final int animation;

        ANIMATION(String name, int animation) {
            this.name = name;
            this.animation = animation;
        }

        public int getAnimation() {
            return animation;
        }

        public String getName() {
            return name;
        }
    }

    public enum FONT {
        /**
         * Each constant stores whatever typeface reference the utility field holds when this enum
         * is first initialized.
         */
        UNDEFINED("", FontUtilsBase.FONT_ROBOTO_REGULAR),
        LATO("Lato", FontUtils.FONT_LATO_REGULAR),
        CLARENDON("Clarendon", FontUtils.FONT_CLARENDON_BT),
        GEORGIA("Georgia", FontUtils.FONT_GEORGIA);

        private String name;
        private Typeface typeface;

        FONT(String name, Typeface typeface) {
            this.name = name;
            this.typeface = typeface;
        }

        public String getName() {
            return name;
        }

        public Typeface getTypeface() {
            return typeface;
        }
    }

    public String getAlignment() {
        return alignment;
    }

    public String getColor() {
        return color;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }
}
