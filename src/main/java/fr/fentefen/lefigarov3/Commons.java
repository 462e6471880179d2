/*
 * Holds fixed values for this flavour: hard-coded feed lists, preference keys, push topic names,
 * widget limits and category ids, plus two mutable shared maps. Each HARD_CODED_* array holds a
 * single entry. LeFenbelixApplication reads several of these constants while filling CommonsBase
 * at startup.
 */
package fr.fentefen.lefigarov3;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

public class Commons extends CommonsBase {

    public static final String[] HARD_CODED_URLS = new String[] {
            "https://magazine.newspaper.example/cuisine"};
    public static final String[] HARD_CODED_RANKING_TYPES = new String[] {
            "MOBILE"};
    public static final String[] HARD_CODED_DOMAINS = new String[] {
            "MADAME"};
    public static final String[] HARD_CODED_SERVER_IDS = new String[] {
            "bWFkYW1lLmxlZmlnYXJvLmZyX19tYWRhbWUtY3Vpc2luZV9fU2VjdGlvbg=="};

    /**
     * Starts empty and can be changed by any code, so its contents depend on what the running app
     * has put in, and a lookup for an absent key returns null.
     */
    public static Map<String, SkuDetails> sSkuDetails = new HashMap<>();

    public static final String MAIN_HP_NAME = "À la une";
    public static final String PREFS_SAVE_NOTIFICATIONS_NEWS = "com.lefigaro.recipe.settings.notifications.news";
    public static final String PREFS_SAVE_NOTIFICATIONS_WEEKLY = "com.lefigaro.recipe.settings.notifications.weekly";
    public static final String PREFS_DATA_SAVE_WEEKLY_NEWS_TIME = "com.lefigaro.recipe.data.weekly_news";
    /**
     * The value is a JSON array of TagFamily, read back in LeFenbelixApplication.initializeHotTags.
     */
    public static final String PREFS_SAVE_ALL_HOT_TAGS = "com.lefigaro.recipe.settings.all_hot_tags";
    public static final String PREFS_SAVE_WELCOME_WAS_SHOWN = "com.lefigaro.recipe.settings.notifications.welcome_was_shown";
    public static final String URL_MANAGE_ACCOUNT = "https://client.newspaper.example/espaceclient/accueilClient.action";
    public static final String GCM_TEST_PREFIX = "test_";
    /**
     * setupCommonBase copies this id into CommonsBase.MAIN_FAVOURITE_CATEGORY_ID.
     */
    public static final long FAVOURITE_CATEGORY_ID = 1765L;
    /**
     * Holds the same id as SETTINGS_WIDGET_CATEGORY_DEFAULT (74088), and the name array beside it
     * holds the same text as MAIN_HP_NAME.
     */
    public static final long[] HARD_CODED_CATEGORY_IDS = new long[] {
            74088};
    public static final String[] HARD_CODED_CATEGORY_NAMES = new String[] {
            "À la une"};
    /**
     * Every topic here starts with graphql_cuisine_, the value that setupCommonBase stores as
     * CommonsBase.TOPICS_APP_PREFIX.
     */
    public static final String GCM_SUBSCRIBE_NEWS = "graphql_cuisine_daily_recipe";
    public static final String GCM_SUBSCRIBE_PREMIUM = "graphql_cuisine_subscriber";
    public static final String GCM_SUBSCRIBE_FREEMIUM = "graphql_cuisine_freemium";
    public static final String GCM_SUBSCRIBE_CHURNER = "graphql_cuisine_churner";
    public static final String GCM_SUBSCRIBE_GENERAL = "graphql_cuisine_general";
    public static final float PHABLET_MINIMUM_DIMENSION = 8;
    public static final int SETTINGS_WIDGET_CATEGORY_DEFAULT = 74088;
    public static final boolean SETTINGS_NOTIFICATIONS_SUBSCRIBE_NEWS_DEFAULT = true;
    public static final int WIDGET_FLIPPER_IMAGE = 3;
    public static final int WIDGET_FLIPPER_IMAGE_MEDIUM = 4;
    public static final String SAVED_WIDGET_FLIPPER_FOLDER = "flipper_list_new";
    public static final String SAVED_WIDGET_FLIPPER_MEDIUM_FOLDER = "flipper_medium_new";
    public static final int WIDGET_MAX_ARTICLES = 15;
    /**
     * Starts empty and maps one String to another. It is shared and mutable like sSkuDetails, so a
     * missing key yields null.
     */
    public static Map<String, String> sRenamedCollections = new HashMap<>();
}
