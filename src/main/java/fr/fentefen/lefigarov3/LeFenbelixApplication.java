/*
 * Sets up the app process in two stages. attachBaseContext installs multidex and writes flavour
 * values into the shared static settings before anything else runs. onCreate then builds consent,
 * job scheduling, fonts, configuration, ad campaigns, hot tags, Adjust tracking, background
 * updates, widgets, push channels and a Play Billing connection. A lifecycle callback starts a
 * second group of services on the first activity created and forwards pause and resume to Adjust.
 * The other methods serve the implemented interfaces, mostly by forwarding to static helpers.
 */
package fr.fentefen.lefigarov3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.fentefen.lefigarov3.data.ArticleAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.fcm.FcmHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.helper.WidgetOfflineCategory;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.scheduler.FenbelixJobCreator;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLCleanerWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLConfigurationWorker;
import fr.fentefen.lefigarov3.data.workers.AdSplashWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.HPFragment;
import fr.fentefen.lefigarov3.ui.fragments.SectionsGraphQLFragment;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;
import fr.fentefen.lefigarov3.utils.ActivityHelper;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.FenbelixAppConsent;
import fr.fentefen.lefigarov3.utils.FontUtils;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Application object for this flavour. The interfaces let shared code reach flavour-specific
 * behaviour through it. The lifecycle callback below casts getApplication() to
 * LeFenbelixApplicationInterface, which works only because this class implements it.
 */
public class LeFenbelixApplication extends Application implements LeFenbelixApplicationInterface,
        ArticleAbstractDatabaseHelper.ArticleDatabaseInterface,
        GraphQLDatabaseInterface,
        HPFragment.HPFragmentInterface {

    /**
     * The first onActivityCreated sets this to true and nothing here resets it, so the service
     * start in AdjustLifecycleCallbacks runs at most once per process.
     */
    public static boolean sWasServicesStarted;

    /**
     * Starts false, becomes true when billing setup reports OK, and goes back to false on
     * disconnect.
     */
    public static boolean sCanMakePurchase;
    /**
     * Stays null until onCreate builds the client.
     */
    public static BillingClient billingClient = null;

    /**
     * Restores the hot-tag families saved as JSON under PREFS_SAVE_ALL_HOT_TAGS into
     * ArticleCommons.sTagsFamily.
     */
    private void initializeHotTags() {

        String allHotTagsString = getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).getString(Commons.PREFS_SAVE_ALL_HOT_TAGS, "");
        // An absent or empty value leaves ArticleCommons.sTagsFamily as it was.
        if (!TextUtils.isEmpty(allHotTagsString)) {
            // A malformed string makes Gson throw here, during onCreate.
            TagFamily[] allHotTags = CommonsLowerBase.sGson.fromJson(allHotTagsString, TagFamily[].class);
            // Arrays.asList returns a fixed-size list backed by the array, so any later add or
            // remove on this list throws UnsupportedOperationException.
            ArticleCommons.sTagsFamily = Arrays.asList(allHotTags);
        }
    }

    // Flavour-specific configuration of the shared commons
    private void setupCommonBase() {
        // Called from attachBaseContext, before onCreate, so every helper started in onCreate sees
        // these values rather than the class defaults.
        CommonsBase.MINIMUM_LEVEL_TO_PREMIUM = 2;
        CommonsBase.CHAR_FENBELIX_PREMIUM = "\u00a0<font color=#ca5200>\u25cf</font>";
        ArticleCommons.CAN_SHOW_RATE_ME = false;
        ArticleHpCommons.HAS_MA_UNE = false;
        CommonsBase.SNACKBAR_FONT = R.font.freight_neo_pro_medium;
        CommonsBase.HAS_NIGHT_MODE = false;
        ArticleHpCommons.MA_UNE_OPTION_AS_GFX = false;
        ArticleCommons.SPECIAL_MADAME_CHANGES = true;
        ArticleCommons.SPECIAL_CUISINE_CHANGES = true;
        ArticleDetailsCommons.SHOW_SUBSCRIBE_AUTHOR = false;
        ArticleDetailsCommons.SHOW_SUBSCRIBE_CHEF = true;
        ArticleDetailsCommons.SHOW_TAGS = false;
        ArticleDetailsCommons.SHOW_THM = false;
        CommentsCommons.HIDE_USER_NAME_IN_POST_COMMENTS = true;
        CommentsCommons.SIMPLE_SUBSCRIPTION = true;
        ArticleCommons.SAVED_CATEGORIES_ENABLED = true;
        ArticleCommons.IS_CROSS_LINK_ENABLED = false;

        // For example, on a device running Android 13 this gives Cuisine_v1.0.4_Android_13_
        // followed by the normalized device model.
        CommonsBase.sUserAgent = "Cuisine_v" + BuildConfig.VERSION_NAME + "_Android_" + Build.VERSION.RELEASE + "_"
                + UtilsBase.normalizeString(Build.MODEL);
        CommonsBase.sUserAgentAppName = "Daily Cuisine - Android";
        CommonsBase.sUserAgentAppVersion = BuildConfig.VERSION_NAME;

        CommonsBase.DEBUG = BuildConfig.DEBUG;
        CommonsBase.VERSION_NAME = BuildConfig.VERSION_NAME;
        CommonsBase.IS_PREPROD = BuildConfig.IS_PREPROD;
        CommonsBase.CONFIGURATION_PREFIX = BuildConfig.CONFIGURATION_PREFIX;
        CommonsBase.TOPICS_PREFIX = BuildConfig.TOPICS_PREFIX;
        CommonsBase.TOPICS_APP_PREFIX = "graphql_cuisine_";
        CommonsBase.MIDDLEWARE_SERVER = BuildConfig.MIDDLEWARE_SERVER;
        CommonsBase.GRAPHQL_SERVER = BuildConfig.GRAPHQL_SERVER;
        CommonsBase.MAIN_FAVOURITE_CATEGORY_ID = Commons.FAVOURITE_CATEGORY_ID;
        CommonsBase.AGORA_CONNECT_SERVER = BuildConfig.AGORA_CONNECT_SERVER;
        CommonsBase.AGORA_USER_SERVER = BuildConfig.AGORA_USER_SERVER;
        CommonsBase.AGORA_PRIME_SERVER = BuildConfig.AGORA_PRIME_SERVER;
        CommonsBase.CONFIGURATION_PROJECT = "cuisine";
        CommonsBase.CONFIGURATION_VERSION = "v1";
        CommonsBase.ADS_ENABLED = false;
        CommonsBase.sIsArticleRestricted = true;

        // These calls add to the existing collections rather than replace them, so any entries
        // already there stay alongside the ones added here.
        CommonsBase.DISALLOWED_HP_ITEM_TYPES.add(HPItemType.EVENT_PUSH);
        CommonsBase.DISALLOWED_HP_ITEM_TYPES.add(HPItemType.FLASH);
        CommonsBase.DISALLOWED_HP_ITEM_TYPES.add(HPItemType.WEATHER);
        CommonsBase.DISALLOWED_HP_ITEM_TYPES.add(HPItemType.ASTRO_IN_HP);
        ArticleHpCommons.HP_CATEGORIES_SELF_DOWNLOAD.add(GraphQLCategories.MAIN_HP);
        ArticleHpCommons.HP_CATEGORIES_SELF_DOWNLOAD.add(GraphQLCategories.VIDEO);

        CommonsBase.GCM_PREFIX_AUTHORS = "graphql_cuisine_authors_";
        CommonsBase.GCM_PREFIX_CHEFS = "graphql_cuisine_chefs_";
        CommonsBase.GCM_PREFIX_HOT_TAGS = "graphql_cuisine_hottags_";

        StatsConstants.ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
        StatsConstants.ADJUST_HP_PAGE_TOKEN = "YOUR_ADJUST_HP_PAGE_TOKEN";
        StatsConstants.ADJUST_SEARCH_PAGE_TOKEN = "YOUR_ADJUST_SEARCH_PAGE_TOKEN";
        StatsConstants.ADJUST_ARTICLE_PAGE_TOKEN = "YOUR_ADJUST_ARTICLE_PAGE_TOKEN";
        StatsConstants.ADJUST_2ND_RUN_TOKEN = "YOUR_ADJUST_2ND_RUN_TOKEN";
        StatsConstants.ADJUST_3RD_RUN_TOKEN = "YOUR_ADJUST_3RD_RUN_TOKEN";
        StatsConstants.ADJUST_SUBSCRIBE_TRY_TOKEN = "YOUR_ADJUST_SUBSCRIBE_TRY_TOKEN";
        StatsConstants.ADJUST_SUBSCRIBE_SUCCESS_TOKEN = "YOUR_ADJUST_SUBSCRIBE_SUCCESS_TOKEN";

        ArticleDetailsCommons.SHOW_LEGEND_MAIN_MEDIA = false;
        ArticleDetailsCommons.TEXT_SNIPPET_MULTIPLIER = 1.2f;
        ArticleDetailsCommons.TEXT_HEADER_MULTIPLIER = 1.33f;
        ArticleDetailsCommons.TEXT_QUOTE_LEGEND_MULTIPLIER = 2.0f;
        ArticleDetailsCommons.TEXT_QUOTE_AUTHOR_MULTIPLIER = 0.75f;
        CommonsBase.FONT_SIZES = new int[][]{{14, 4}, {16, 4}, {18, 6}, {20, 4}, {24, 4}, {28, 4}};

        // The widget list is cleared before adding, so the main page is its only extra category.
        // The offline list is left empty.
        ArticleHpCommons.WIDGET_ADDITIONAL_CATEGORIES.clear();
        ArticleHpCommons.WIDGET_ADDITIONAL_CATEGORIES.add(new WidgetOfflineCategory(Commons.MAIN_HP_NAME, GraphQLCategories.MAIN_HP));
        ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.clear();

        CommonsBase.URL_FAQ = "https://faq.newspaper.example/hc/fr/articles/4413960526097";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before classes from secondary dex files load.
        // setupCommonBase comes after it because it touches many classes.
        MultiDex.install(this);
        setupCommonBase();
    }

    @Override
    public void initFcm() {
        // Fetches the FCM token only when setupFCM returns true.
        if (FcmHelper.setupFCM(this)) {
            OtherDownloadService.getFcmToken(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StatsManager.updateGlobalProperties(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the other onCreate steps, so CommonsBase.sAppConsent already exists when
        // they run.
        CommonsBase.sAppConsent = new FenbelixAppConsent(this);

        JobConfig.setLogcatEnabled(BuildConfig.DEBUG);
        // Registers the job creator with the Evernote job library during onCreate, so jobs it
        // schedules can be built later.
        JobManager.create(this).addJobCreator(new FenbelixJobCreator());

        // The tablet check runs once, at start. onConfigurationChanged does not recompute it.
        CommonsBase.sIsTabletVersion = Utils.isTabletVersion(UtilsBase.getScreenSize(this));
        FontUtils.initializeFonts(this);

        UtilsBase.initializeConfiguration();
        AdsUtils.loadAdCampaigns(this);
        initializeHotTags();

        // Uses the app token set in setupCommonBase. Tracking always targets the production
        // environment, whatever BuildConfig.DEBUG says.
        AdjustConfig adjustConfig = new AdjustConfig(this, StatsConstants.ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setPreinstallTrackingEnabled(true);
        Adjust.onCreate(adjustConfig);
        // The callbacks report every activity pause and resume to Adjust. They also start the
        // second group of services when the first activity is created.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        BackgroundUpdateReceiver.setupUpdate(this);

        Utils.startWidgetServicesIfNeeded(this);

        UtilsBase.setNightMode(this);

        FcmHelper.defineAvailablePushClasses();
        UtilsBase.createPushChannel(this);

        UtilsBase.getSubscriptionStatus(this);

        // The client goes into the static field before its asynchronous connection finishes, so
        // readers must check sCanMakePurchase before they rely on it.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        billingClient = builder.setListener((billingResult, list) -> {

        }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK response enables purchases and schedules the IAB update. Any other
                // code leaves sCanMakePurchase unchanged.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    sCanMakePurchase = true;

                    // setup IAB update if can purchase
                    BackgroundUpdateReceiver.setupIabUpdate();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Purchases stay disabled until a later setup reports OK.
                sCanMakePurchase = false;
            }
        });

    }

    @Override
    public Spannable applyStyleForLinks(String text, boolean replaceLinefeedWithBreak) {
        return ArticleBodyBuilder.applyStyleForLinks(this, text, replaceLinefeedWithBreak);
    }

    @Override
    public void bindElectionViewInArticle(ViewGroup electionView) {

    }

    @Override
    public void consentInfoChanged() {
        // Updates ads first, then stats, the same pair of steps the first activity start runs.
        AdsUtils.setConsentInfo(this);
        StatsManager.updateGlobalProperties(this);
    }

    @Override
    public void downloadAdSplash() {
        // Only schedules the work. AdSplashWorker does the download.
        AdSplashWorker.Companion.scheduleWork();
    }

    @Override
    public ArticleAbstractDatabaseHelper getDatabase() {
        // Always returns null, so callers must handle a missing article database.
        // getGraphQLDatabase provides the GraphQL helper.
        return null;
    }

    @Override
    @NotNull
    public GraphQLAbstractDatabaseHelper getGraphQLDatabase() {
        // Hands this application to the companion's getInstance.
        return GraphQLDatabaseHelper.Companion.getInstance(this);
    }

    @Override
    public HPFragment getHPFragment(long categoryId, boolean isFromSearch) {
        // Every request yields a SectionsGraphQLFragment, whatever category id is passed.
        return SectionsGraphQLFragment.newInstance(categoryId, isFromSearch);
    }

    @Override
    public void handleException(Exception e) {
        Utils.handleException(e);
    }

    @Override
    public boolean isTabletVersion(double minDimension) {
        return Utils.isTabletVersion(minDimension);
    }

    @Override
    public void openActivity(Context context, int type, Map<String, Object> extra) {
        ActivityHelper.openActivity(context, type, extra);
    }

    @Override
    public void setFirebaseUserProperties(FirebaseAnalytics firebaseAnalytics) {
        Utils.setFirebaseUserProperties(getApplicationContext(), firebaseAnalytics);
    }

    @Override
    public void setupWidgetUpdate() {}

    @Override
    public void subscribeToAllPushes() {
        OtherDownloadService.subscribeToAllPushes(this, false);
    }

    /**
     * Reports activity pauses and resumes to Adjust. It also uses the first created activity to
     * start services that need an activity or its application context.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Lifecycle callbacks run on the main thread, so this check-then-set on the static
            // flag starts the services only once. Activities created later, for example after a
            // rotation, skip the block.
            if (!sWasServicesStarted) {
                sWasServicesStarted = true;

                GraphQLCleanerWorker.Companion.scheduleWork();
                // loadUser receives the activity itself, while the calls below receive the
                // application context.
                UtilsBase.loadUser(activity);
                BaseDownloadService.getIdfa(activity.getApplicationContext());
                StatsManager.initialize(activity.getApplicationContext());
                AdsUtils.setConsentInfo(activity.getApplicationContext());
                BackgroundUpdateReceiver.setupTagsUpdate();
                ArticleDatabaseService.loadEvents(activity.getApplicationContext());
                ((LeFenbelixApplicationInterface) activity.getApplication()).initFcm();
                // Configuration work is scheduled last, after initFcm is reached through the
                // application interface.
                GraphQLConfigurationWorker.Companion.scheduleWork();
            }
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            // Adjust counts sessions from these pause and resume calls, so every activity must
            // report them.
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }
    }

}
