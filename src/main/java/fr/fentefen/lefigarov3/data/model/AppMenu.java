/*
 * Each constant ties the drawable and string resource for its menu row to the Android package name
 * of the app it stands for. The menu reads these values through the three getters.
 */
package fr.fentefen.lefigarov3.data.model;

import fr.fentefen.lefigarov3.R;

/**
 * The other apps of the group listed in the main menu.
 */
public enum AppMenu {
    MADAME(R.drawable.article_madame_icon, R.string.app_menu_madame, "com.lefigaro.madamefigaro"),
    S24(R.drawable.article_s24_icon, R.string.app_menu_sport24, "com.sport24.android"),
    TV_MAG(R.drawable.article_tvmag_icon, R.string.app_menu_tvmag, "com.fenbelix.tvmag.fr");

    private final int gfxId;
    private final int stringId;
    private final String packageName;

    /**
     * The constants hold resource ids resolved at compile time, not loaded drawables or strings.
     */
    AppMenu(int gfxId, int stringId, String packageName) {
        this.gfxId = gfxId;
        this.stringId = stringId;
        this.packageName = packageName;
    }

    public int getGfxId() {
        return gfxId;
    }

    public int getStringId() {
        return stringId;
    }

    public String getPackageName() {
        return packageName;
    }
}
