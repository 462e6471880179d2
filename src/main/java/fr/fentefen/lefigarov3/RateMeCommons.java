/*
 * Holds shared rate-me constants and global mutable state. It has three string keys, three groups
 * of int codes (for states, views and actions), a show flag and a shared Rate.
 */
package fr.fentefen.lefigarov3;

import fr.fentefen.lefigarov3.data.model.Rate;

public class RateMeCommons extends CommonsBase {

    /**
     * Mutable and global. It starts true, so any reader that runs before it is changed sees
     * showing as allowed.
     */
    public static boolean CAN_SHOW_RATE_ME = true;

    public static final String PREFS_SAVE_RATE_ME_LAST_VERSION = "com.lefigaro.recipe.settings.rate_me_last_version";
    public static final String PREFS_SAVE_RATE_ME_STATE = "com.lefigaro.recipe.settings.rate_me_state";
    public static final String PREFS_SAVE_RATE_ME_ACTIVITY = "com.lefigaro.recipe.settings.rate_me_activity";

    /**
     * State codes run from 0 to 8 with no gaps. They are plain ints, so nothing stops an
     * out-of-range value from being stored.
     */
    public static final int RATE_ME_STATE_NONE = 0;
    public static final int RATE_ME_STATE_NOT_SATISFIED_NOT_CONTACTED = 1;
    public static final int RATE_ME_STATE_NOT_SATISFIED_CONTACTED = 2;
    public static final int RATE_ME_STATE_SATISFIED_NOT_RATED = 3;
    public static final int RATE_ME_STATE_SATISFIED_RATED_NOT_SHARED = 4;
    public static final int RATE_ME_STATE_SATISFIED_RATED_SHARED = 5;
    public static final int RATE_ME_STATE_SATISFIED_CLOSED = 6;
    public static final int RATE_ME_STATE_DONT_SHOW_EVER_AGAIN = 7;
    public static final int RATE_ME_STATE_DONT_SHOW_TILL_NEXT_VERSION = 8;

    /**
     * View codes reuse the same numbers as the state codes, so a 1 means something different in
     * each group.
     */
    public static final int RATE_ME_VIEW_NONE = 0;
    public static final int RATE_ME_VIEW_LIKE = 1;
    public static final int RATE_ME_VIEW_CONTACT = 2;
    public static final int RATE_ME_VIEW_RATE = 3;
    public static final int RATE_ME_VIEW_SHARE = 4;
    public static final int RATE_ME_VIEW_LIKE_NEW = 5;

    public static final int RATE_ME_ACTION_HIDE = 0;
    public static final int RATE_ME_ACTION_UPDATE = 1;


    /**
     * Never assigned here, so it stays null until it is set elsewhere; readers must check for
     * null.
     */
    public static Rate sRate;
}
