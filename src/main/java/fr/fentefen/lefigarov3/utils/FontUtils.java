/*
 * Loads a fixed set of bundled typefaces into public static fields and offers one-line helpers
 * that hand a chosen field to applyFont from FontUtilsBase. initializeFonts must run before any
 * helper or direct field read, because until then every field here is null. The fields are shared
 * process-wide, so one call, typically with an application context, serves all later views. A
 * second call reloads every font and replaces all the references.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import fr.fentefen.base.R;

public class FontUtils extends FontUtilsBase {
    /**
     * Each getFont call loads its font synchronously from the resource id, so this blocks the
     * calling thread until all of them are read. A missing resource id makes getFont throw and
     * stops the remaining assignments, leaving later fields null.
     */
    public static void initializeFonts(Context context) {
        // FONT_ROBOTO_REGULAR is not declared below, so it is a static field inherited from
        // FontUtilsBase that this method fills in.
        FONT_ROBOTO_REGULAR = ResourcesCompat.getFont(context, R.font.roboto_regular);

        FONT_CLARENDON_LT = ResourcesCompat.getFont(context, R.font.clarendonlt);
        FONT_CLARENDON_BT = ResourcesCompat.getFont(context, R.font.clarendonbt_light);

        FONT_LATO_BOLD = ResourcesCompat.getFont(context, R.font.lato_bold);
        FONT_LATO_LIGHT = ResourcesCompat.getFont(context, R.font.lato_light);
        FONT_LATO_LIGHT_ITALIC = ResourcesCompat.getFont(context, R.font.lato_lightitalic);
        FONT_LATO_ITALIC = ResourcesCompat.getFont(context, R.font.lato_italic);
        FONT_LATO_MEDIUM = ResourcesCompat.getFont(context, R.font.lato_medium);
        FONT_LATO_REGULAR = ResourcesCompat.getFont(context, R.font.lato_regular);

        FONT_GEORGIA = ResourcesCompat.getFont(context, R.font.georgia);

        FONT_ROBOTO_BOLD = ResourcesCompat.getFont(context, R.font.roboto_bold);
        FONT_ROBOTO_MEDIUM = ResourcesCompat.getFont(context, R.font.roboto_medium);
        FONT_ROBOTO_ITALIC = ResourcesCompat.getFont(context, R.font.roboto_italic);
        FONT_ROBOTO_LIGHT = ResourcesCompat.getFont(context, R.font.roboto_light);
        FONT_ROBOTO_LIGHT_ITALIC = ResourcesCompat.getFont(context, R.font.roboto_light_italic);

        FONT_MONTSERRAT_BLACK = ResourcesCompat.getFont(context, R.font.montserrat_black);
        FONT_MONTSERRAT_LIGHT = ResourcesCompat.getFont(context, R.font.montserrat_light);
        FONT_MONTSERRAT_MEDIUM = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        FONT_MONTSERRAT_REGULAR = ResourcesCompat.getFont(context, R.font.montserrat_regular);

        // Kalam is loaded here but has no helper method below, so callers read FONT_KALAM
        // directly.
        FONT_KALAM = ResourcesCompat.getFont(context, R.font.kalam_regular);

        FONT_ROPA = ResourcesCompat.getFont(context, R.font.ropasans_regular);

        FONT_OPEN_SANS = ResourcesCompat.getFont(context, R.font.opensans_regular);
        FONT_OPEN_SANS_LIGHT = ResourcesCompat.getFont(context, R.font.opensans_light);
        FONT_OPEN_SANS_ITALIC = ResourcesCompat.getFont(context, R.font.opensans_italic);
        FONT_OPEN_SANS_SEMI_BOLD = ResourcesCompat.getFont(context, R.font.opensans_semibold);

        FONT_VELINO_BOLD_ITALIC = ResourcesCompat.getFont(context, R.font.velino_text_bold_italic);
        FONT_VELINO_BOLD = ResourcesCompat.getFont(context, R.font.velino_text_bold);
        FONT_VELINO_BOOK = ResourcesCompat.getFont(context, R.font.velino_text_book);
        FONT_VELINO_BOOK_ITALIC = ResourcesCompat.getFont(context, R.font.velino_text_book_italic);
        FONT_VELINO_MEDIUM_ITALIC = ResourcesCompat.getFont(context, R.font.velino_text_medium_italic);
        FONT_VELINO_LIGHT_ITALIC = ResourcesCompat.getFont(context, R.font.velino_text_light_italic);

        FONT_SOURCE_SANS_PRO_SEMI_BOLD = ResourcesCompat.getFont(context, R.font.sourcesanspro_semibold);
        FONT_SOURCE_SANS_PRO_REGULAR = ResourcesCompat.getFont(context, R.font.sourcesanspro_regular);
    }

    /**
     * These references stay null until initializeFonts assigns them. Being public and non-final,
     * any caller can also overwrite one for every later user.
     */
    public static Typeface FONT_ROBOTO_BOLD;
    public static Typeface FONT_ROBOTO_MEDIUM;
    public static Typeface FONT_ROBOTO_ITALIC;
    public static Typeface FONT_ROBOTO_LIGHT;
    public static Typeface FONT_ROBOTO_LIGHT_ITALIC;

    public static Typeface FONT_CLARENDON_LT;
    public static Typeface FONT_CLARENDON_BT;

    public static Typeface FONT_LATO_REGULAR;
    public static Typeface FONT_LATO_BOLD;
    public static Typeface FONT_LATO_MEDIUM;
    public static Typeface FONT_LATO_LIGHT;
    public static Typeface FONT_LATO_LIGHT_ITALIC;
    public static Typeface FONT_LATO_ITALIC;

    public static Typeface FONT_GEORGIA;

    public static Typeface FONT_MONTSERRAT_REGULAR;
    public static Typeface FONT_MONTSERRAT_BLACK;
    public static Typeface FONT_MONTSERRAT_LIGHT;
    public static Typeface FONT_MONTSERRAT_MEDIUM;

    public static Typeface FONT_ROPA;

    public static Typeface FONT_KALAM;

    public static Typeface FONT_OPEN_SANS;
    public static Typeface FONT_OPEN_SANS_LIGHT;
    public static Typeface FONT_OPEN_SANS_ITALIC;
    public static Typeface FONT_OPEN_SANS_SEMI_BOLD;

    public static Typeface FONT_VELINO_BOLD_ITALIC;
    public static Typeface FONT_VELINO_BOLD;
    public static Typeface FONT_VELINO_BOOK;
    public static Typeface FONT_VELINO_BOOK_ITALIC;
    public static Typeface FONT_VELINO_MEDIUM_ITALIC;
    public static Typeface FONT_VELINO_LIGHT_ITALIC;

    /**
     * Both Source Sans Pro faces have no helper below and are read directly as fields.
     */
    public static Typeface FONT_SOURCE_SANS_PRO_SEMI_BOLD;
    public static Typeface FONT_SOURCE_SANS_PRO_REGULAR;

    /**
     * Each helper reads its field at call time, so calling it before initializeFonts passes null
     * to applyFont.
     */
    public static void applyVelinoBoldItalicFont(View target) {
        applyFont(target, FONT_VELINO_BOLD_ITALIC);
    }

    public static void applyVelinoBoldFont(View target) {
        applyFont(target, FONT_VELINO_BOLD);
    }

    public static void applyVelinoBookFont(View target) {
        applyFont(target, FONT_VELINO_BOOK);
    }

    public static void applyVelinoBookItalicFont(View target) {
        applyFont(target, FONT_VELINO_BOOK_ITALIC);
    }

    public static void applyVelinoMediumItalicFont(View target) {
        applyFont(target, FONT_VELINO_MEDIUM_ITALIC);
    }

    public static void applyVelinoLightItalicFont(View target) {
        applyFont(target, FONT_VELINO_LIGHT_ITALIC);
    }

    /**
     * The Open Sans helpers cover all four loaded Open Sans weights.
     */
    public static void applyOpenSansFont(View target) {
        applyFont(target, FONT_OPEN_SANS);
    }

    public static void applyOpenSansLightFont(View target) {
        applyFont(target, FONT_OPEN_SANS_LIGHT);
    }

    public static void applyOpenSansItalicFont(View target) {
        applyFont(target, FONT_OPEN_SANS_ITALIC);
    }

    public static void applyOpenSansSemiBoldFont(View target) {
        applyFont(target, FONT_OPEN_SANS_SEMI_BOLD);
    }


    /**
     * There is no helper for regular Roboto. That face lives in the base class field set by
     * initializeFonts.
     */
    public static void applyRobotoBoldFont(View target) {
        applyFont(target, FONT_ROBOTO_BOLD);
    }

    public static void applyRobotoMediumFont(View target) {
        applyFont(target, FONT_ROBOTO_MEDIUM);
    }

    public static void applyRobotoItalicFont(View target) {
        applyFont(target, FONT_ROBOTO_ITALIC);
    }

    public static void applyRobotoLightFont(View target) {
        applyFont(target, FONT_ROBOTO_LIGHT);
    }

    public static void applyRobotoLightItalicFont(View target) {
        applyFont(target, FONT_ROBOTO_LIGHT_ITALIC);
    }


    /**
     * The LT and BT helpers pick the two distinct Clarendon resources loaded above; the BT one is
     * the light file.
     */
    public static void applyClarendonLTFont(View target) {
        applyFont(target, FONT_CLARENDON_LT);
    }

    public static void applyClarendonBTFont(View target) {
        applyFont(target, FONT_CLARENDON_BT);
    }


    /**
     * Six Lato helpers match the six Lato fields one to one.
     */
    public static void applyLatoRegularFont(View target) {
        applyFont(target, FONT_LATO_REGULAR);
    }

    public static void applyLatoBoldFont(View target) {
        applyFont(target, FONT_LATO_BOLD);
    }

    public static void applyLatoMediumFont(View target) {
        applyFont(target, FONT_LATO_MEDIUM);
    }

    public static void applyLatoLightFont(View target) {
        applyFont(target, FONT_LATO_LIGHT);
    }

    public static void applyLatoLightItalicFont(View target) {
        applyFont(target, FONT_LATO_LIGHT_ITALIC);
    }

    public static void applyLatoItalicFont(View target) {
        applyFont(target, FONT_LATO_ITALIC);
    }

    public static void applyGeorgiaFont(View target) {
        applyFont(target, FONT_GEORGIA);
    }

    /**
     * Black is loaded but has no helper; only regular, light and medium Montserrat are exposed
     * here.
     */
    public static void applyMontserratRegularFont(View target) {
        applyFont(target, FONT_MONTSERRAT_REGULAR);
    }

    public static void applyMontserratLightFont(View target) {
        applyFont(target, FONT_MONTSERRAT_LIGHT);
    }

    public static void applyMontserratMediumFont(View target) {
        applyFont(target, FONT_MONTSERRAT_MEDIUM);
    }

    /**
     * FONT_ROPA holds the regular Ropa Sans face, and this is the last helper.
     */
    public static void applyRopaFont(View target) {
        applyFont(target, FONT_ROPA);
    }

}
