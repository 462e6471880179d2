/*
 * Every member is a static field, so each value exists once per process and is read and written
 * directly, with no accessors. Defaults come from BuildConfig or from literals for this flavour.
 * The REST clients read the server and configuration fields in their own static initialisers, so a
 * change made after such a client class has loaded does not reach that client. Extending
 * CommonsLowerBase makes the shared Gson reachable here as well.
 */
package fr.fentefen.lefigarov3;

import android.net.Uri;
import android.os.Build;

import fr.fentefen.lefigarov3.utils.FenbelixAppConsent;

import fr.fentefen.lefigarov3.data.model.Configuration;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionItem;
import fr.fentefen.lefigarov3.data.model.helper.SubscriptionInfo;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shared state of the app: build flags, servers, push prefixes, user, consent and subscription
 * state. LeFenbelixApplication.setupCommonBase overwrites the defaults at start-up.
 */
public class CommonsBase extends CommonsLowerBase {

    // Build
    public static boolean DEBUG = BuildConfig.DEBUG;
    public static boolean IS_PREPROD = BuildConfig.IS_PREPROD;
    public static boolean IS_DEV = BuildConfig.IS_DEV;
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    /**
     * Of the three build flags, only the cuisine one is true by default.
     */
    public static boolean IS_CUISINE_BUILD = true;
    public static boolean IS_MADAME_BUILD = false;
    public static boolean IS_NEMO_BUILD = false;
    public static boolean ADS_ENABLED = false;
    public static boolean HAS_NIGHT_MODE = false;

    // Servers and configuration
    public static String GRAPHQL_SERVER = BuildConfig.GRAPHQL_SERVER;
    public static String MIDDLEWARE_SERVER = BuildConfig.MIDDLEWARE_SERVER;
    public static String AGORA_CONNECT_SERVER = BuildConfig.AGORA_CONNECT_SERVER;
    public static String AGORA_USER_SERVER = BuildConfig.AGORA_USER_SERVER;
    public static String AGORA_PRIME_SERVER = BuildConfig.AGORA_PRIME_SERVER;
    public static String CONFIGURATION_PREFIX = BuildConfig.CONFIGURATION_PREFIX;
    /**
     * Joined into the configuration base URL: server, then prefix, then "cuisine" + "/" + "v1" +
     * "/" in ArticleRestClient. AdRestClient uses the project alone.
     */
    public static String CONFIGURATION_PROJECT = "cuisine";
    public static String CONFIGURATION_VERSION = "v1";
    public static String URL_FAQ = "https://faq.newspaper.example/hc/fr/articles/4413960526097";
    public static String URL_MANAGE_SUBSCRIPTION = "https://play.google.com/store/account/subscriptions";
    /**
     * Parsed once, when the class is initialised.
     */
    public static Uri CATEGORY_APP_URI = Uri.parse("cuisine://category");
    public static Uri PROGRAM_APP_URI = Uri.parse("cuisine://program");

    // User agent
    public static String sUserAgent = "Cuisine_v" + BuildConfig.VERSION_NAME + "_Android_" + Build.VERSION.RELEASE + "_"
            + UtilsBase.normalizeString(Build.MODEL);
    public static String sUserAgentAppName = "Daily Cuisine - Android";
    public static String sUserAgentAppVersion = BuildConfig.VERSION_NAME;

    // Push
    public static String TOPICS_PREFIX = BuildConfig.TOPICS_PREFIX;
    public static String TOPICS_APP_PREFIX = "graphql_cuisine_";
    public static String GCM_PREFIX_AUTHORS = "graphql_cuisine_authors_";
    public static String GCM_PREFIX_CHEFS = "graphql_cuisine_chefs_";
    public static String GCM_PREFIX_HOT_TAGS = "graphql_cuisine_hottags_";
    public static String GCM_PREFIX_EVENTS = "graphql_cuisine_events_";
    /**
     * Simple class names under ui.activities, indexed by push type; "" marks a type this app does
     * not open.
     */
    public static String[] GCM_PUSH_CLASSES = {"", "ArticleActivity", "SingleSectionCategoryActivity",
            "SingleSectionCategoryActivity", "GazetteActivity", "WebViewActivity", "", "SmsActivity", "", "",
            "MainActivity", ""};
    /**
     * Holds one flag per GCM_PUSH_CLASSES entry at the same index, 12 in all. Java fills the array
     * with false, so no push type counts as available until code sets its flag. The length is
     * taken once, so both arrays stay aligned only while GCM_PUSH_CLASSES keeps 12 entries.
     */
    public static boolean[] GCM_PUSH_CLASSES_AVAILABLE = new boolean[GCM_PUSH_CLASSES.length];

    // Categories and sections
    public static long MAIN_FAVOURITE_CATEGORY_ID = Commons.FAVOURITE_CATEGORY_ID;
    public static long MAIN_FLASH_CATEGORY_ID = GraphQLCategories.FLASH_NEWS;
    /**
     * Both ranking types have no default and stay null until assigned.
     */
    public static String TOPIC_DEFAULT_RANKING_TYPE;
    public static String SECTION_DEFAULT_RANKING_TYPE;
    /**
     * These home page item types are left out for this flavour. The set is final, but entries can
     * still be added or removed.
     */
    public static final Set<HPItemType> DISALLOWED_HP_ITEM_TYPES = new HashSet<>(Arrays.asList(
            HPItemType.EVENT_PUSH, HPItemType.FLASH, HPItemType.WEATHER, HPItemType.ASTRO_IN_HP));
    public static final Map<Long, String> sAdsCategories = new HashMap<>();
    public static final ArrayList<Object> NEWSLETTERS = new ArrayList<>();
    /**
     * Empty by default, meaning no election is set.
     */
    public static String CURRENT_ELECTION = "";

    // Texts and resources
    public static String CHAR_FENBELIX_PREMIUM = "\u00a0<font color=#ca5200>\u25cf</font>";
    public static int SNACKBAR_FONT = R.font.freight_neo_pro_medium;
    /**
     * Rows of {text size in sp, line spacing extra in sp}, indexed by UtilsBase.getFontSizeIndex.
     */
    public static int[][] FONT_SIZES = new int[][]{{14, 4}, {16, 4}, {18, 6}, {20, 4}, {24, 4}, {28, 4}};
    /**
     * Entry 0 is shown when a category is added, entry 1 when it is removed.
     */
    public static int[] CATEGORY_POP_UP_BODY = {R.string.category_pop_up_add_body, R.string.category_pop_up_remove_body};
    /**
     * Indexed by paywall layout id - 1 (light, dark, brand).
     */
    public static int[] RESTRICTED_TEXT = {android.R.color.black, android.R.color.white, android.R.color.white};
    /**
     * Uses the same index as RESTRICTED_TEXT: layout 1 gives black text on white, 2 white on
     * black, 3 white on the brand main color.
     */
    public static int[] RESTRICTED_BACKGROUND = {android.R.color.white, android.R.color.black, R.color.main_color};
    /**
     * All three layouts use a transparent login background.
     */
    public static int[] RESTRICTED_LOGIN_BACKGROUND = {android.R.color.transparent, android.R.color.transparent,
            android.R.color.transparent};

    // Date formats
    public static DateFormat ADS_TOPIC_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
    /**
     * Each format is fixed to Locale.FRANCE, so the output does not follow the device locale.
     */
    public static DateFormat ARTICLE_WS_DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    public static DateFormat DOWNLOAD_ALL_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
    public static DateFormat SUBSCRIPTION_START_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    // Runtime state
    public static Configuration sConfiguration = new Configuration();
    public static boolean sIsTabletVersion;
    public static boolean isMainActivityInStack;
    /**
     * Each counter starts at 0 in every new process.
     */
    public static int sStoppedActivitiesCounter;
    public static int sNetworkToastCounter;
    public static int sBrightcoveVideoCounter;
    public static String sIdfa;

    // Consent
    public static FenbelixAppConsent sAppConsent;
    public static String sConsentString;
    public static String sPurposeConsent;

    // User and subscription
    public static User sUser;
    public static String sAgoraToken;
    public static String sAgoraRefreshToken;
    public static long sAgoraExpirationTimestamp;
    public static int MINIMUM_LEVEL_TO_PREMIUM = 2;
    /**
     * Only this flag starts true among the subscription fields, so articles count as restricted
     * until it is cleared.
     */
    public static boolean sIsArticleRestricted = true;
    public static boolean sIsPremiumHidingAds;
    public static boolean sIsPremiumSubscription;
    public static boolean sIsPremiumSubscriptionAutoRenew;
    public static int sPremiumLevelFromSubscription;
    public static int sPremiumSubscriptionWithGoogleLevel;
    public static long sPremiumSubscriptionStartDate;
    public static String sPremiumSubscriptionId;
    public static FlashOfferSubscriptionItem sSpecialSubscriptionOffer;
    public static final Map<String, SubscriptionInfo> sSubscriptionInfo = new HashMap<>();
}
