/*
 * Turns numeric stat ids into analytics calls. The static block fills EVENTS with each known id's
 * name and marks screen ids in SCREENS; handleStat looks the id up, merges the extras and any
 * Article into one Bundle through toBundle, logs it to FirebaseStats as a screen or an action,
 * then makes the extra calls some ids need. initialize and updateGlobalProperties both recompute
 * the shared public consent flags through updateConsent before sending global properties.
 */
package fr.fentefen.lefigarov3.data.stats;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem;
import fr.fentefen.lefigarov3.utils.CriteoUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Single entry for analytics. Each stat id maps to a Firebase event (screens also go to WysiStat
 * through logScreenEvent); article and home pages also reach OnePlusX, Facebook and Adjust. The
 * consent-derived flags below are read by the ad code.
 */
public class StatsManager {

    /**
     * Sent to ad servers as "npa": "1" asks for non-personalised ads until consent is given.
     */
    public static String sAdConsentValue = "1";
    /**
     * These three always take the same value from updateConsent; they stay false until initialize
     * or updateGlobalProperties runs.
     */
    public static boolean sCanUseAmazon;
    public static boolean sCanUseFacebook;
    public static boolean sCanUseTaboola;
    /**
     * updateConsent leaves this flag alone; it defaults to false.
     */
    public static boolean sForceUseAppNexus;

    /**
     * Stat id to event name for every id handleStat accepts; ids absent here are dropped.
     */
    private static final Map<Integer, String> EVENTS = new HashMap<>();
    /**
     * Ids logged as screens rather than actions; each is also in EVENTS because screen() writes
     * both.
     */
    private static final Set<Integer> SCREENS = new HashSet<>();

    static {
        // Screens
        screen(9, "WebViewHost");
        screen(15, "WebView");
        screen(21, "Favourites");
        screen(23, "Section");
        screen(25, "Search");
        screen(30, "SubscriptionLanding");
        screen(33, "Logout");
        screen(41, "Menu");
        screen(44, "Onboarding");
        screen(103, "MaUneChooseArticles");
        screen(104, "MaUneChooseSections");
        screen(116, "NotificationsSettings");
        screen(119, "Help");
        screen(124, "WidgetSettings");
        screen(126, "OfflineSettings");
        screen(132, "Contact");
        screen(2001, "Convo");
        screen(9003, "Article");
        screen(13003, "MaUneSections");
        screen(13004, "MaUneArticles");
        screen(13006, "HomePage");
        screen(13008, "Splash");
        // Actions
        EVENTS.put(1, "Deeplink");
        // Action ids go straight into EVENTS only, so handleStat logs them as action events.
        EVENTS.put(3, "OpenApp");
        EVENTS.put(4, "AdClick");
        EVENTS.put(6, "AdError");
        EVENTS.put(10, "SubscriptionPurchaseStart");
        EVENTS.put(11, "SubscriptionPurchaseSuccess");
        EVENTS.put(12, "SubscriptionPurchaseCancel");
        EVENTS.put(13, "SubscriptionSwipe");
        EVENTS.put(14, "NotificationSetting");
        EVENTS.put(16, "DownloadApp");
        EVENTS.put(17, "LoginSuccess");
        EVENTS.put(18, "LoginPage");
        EVENTS.put(26, "SearchQuery");
        EVENTS.put(34, "LogoutConfirm");
        EVENTS.put(35, "EventSubscribe");
        EVENTS.put(36, "EndOfList");
        EVENTS.put(39, "HotTagClick");
        EVENTS.put(40, "NotificationsEnable");
        EVENTS.put(42, "OnboardingSkip");
        EVENTS.put(43, "LoginClick");
        EVENTS.put(45, "QuizVote");
        EVENTS.put(105, "CategoryToggle");
        EVENTS.put(106, "CategoriesOrder");
        EVENTS.put(111, "FontSize");
        EVENTS.put(115, "NightMode");
        EVENTS.put(117, "NotificationsSummary");
        EVENTS.put(125, "WidgetCategory");
        EVENTS.put(127, "OfflineCategories");
        EVENTS.put(130, "LinkAccount");
        EVENTS.put(133, "FaqContact");
        EVENTS.put(4001, "VideoPlayPause");
        EVENTS.put(4002, "VideoStop");
        EVENTS.put(4003, "DiaporamaPhoto");
        EVENTS.put(4004, "VideoPlay");
        EVENTS.put(5001, "RateMeSeen");
        EVENTS.put(5002, "RateMeAnswer");
        EVENTS.put(5003, "RateMeFeedback");
        EVENTS.put(5004, "RateMeClose");
        EVENTS.put(9001, "ArticleSwipe");
        EVENTS.put(9002, "ArticleFullyRead");
        EVENTS.put(9004, "TagSubscribe");
        EVENTS.put(9005, "AuthorSubscribe");
        EVENTS.put(9006, "ShareClick");
        EVENTS.put(9007, "CommentsClick");
        EVENTS.put(9008, "Share");
        EVENTS.put(9009, "Favourite");
        EVENTS.put(9010, "RecipeTagClick");
        EVENTS.put(13010, "MaUneSectionToggle");
        EVENTS.put(14002, "SubscribeArticleBottom");
        EVENTS.put(14004, "SubscribeMenu");
        EVENTS.put(14005, "SubscriptionItemView");
        EVENTS.put(14006, "SubscribeHomePage");
        EVENTS.put(14007, "SubscribeArticle");
        EVENTS.put(14009, "PaywallView");
        EVENTS.put(14010, "SubscriptionCancelClick");
        EVENTS.put(16001, "HotelMore");
        EVENTS.put(16002, "HotelCall");
        EVENTS.put(16003, "HotelBook");
        EVENTS.put(20006, "SubscribeArticleTop");
        EVENTS.put(20008, "Comments");
        EVENTS.put(20014, "MaUneSectionAdded");
        EVENTS.put(20015, "MaUneAdd");
        EVENTS.put(20016, "CategoryAdded");
        EVENTS.put(22001, "ChefSubscribe");
        EVENTS.put(22002, "RecipeIngredientsMore");
        EVENTS.put(22003, "RecipeIngredientsCopy");
        EVENTS.put(22004, "RecipeVote");
        EVENTS.put(22005, "RecipeThematicClick");
        EVENTS.put(22007, "RecipeStepTimer");
        EVENTS.put(22008, "RecipeTimerStart");
        EVENTS.put(22009, "RecipeTimerCancel");
        EVENTS.put(22010, "RecipeTimerIncrease");
        EVENTS.put(22012, "CollectionCreate");
        EVENTS.put(90014, "ArticleScroll");
        EVENTS.put(90015, "ArticleLinkClick");
        EVENTS.put(90016, "TopicClick");
        EVENTS.put(90017, "SuggestedArticleClick");
        EVENTS.put(90018, "SummaryClick");
        EVENTS.put(90019, "SummaryMore");
        EVENTS.put(90020, "CtaLinkClick");
    }

    /**
     * Registers a screen in both collections; a later EVENTS.put with the same id would rename it
     * but keep it a screen.
     */
    private static void screen(int id, String name) {
        EVENTS.put(id, name);
        SCREENS.add(id);
    }

    /**
     * Order: consent flags first, then FirebaseStats, FacebookStats and OnePlusXStats, CriteoUtils
     * only when CommonsBase.ADS_ENABLED, and global properties last.
     */
    public static void initialize(Context context) {
        updateConsent();
        FirebaseStats.initialize(context);
        FacebookStats.INSTANCE.initialize(context);
        OnePlusXStats.INSTANCE.initialization(context);
        if (CommonsBase.ADS_ENABLED) {
            CriteoUtils.INSTANCE.initialize(context);
        }
        setGlobalProperties(context);
    }

    /**
     * Sends user properties to FirebaseStats and OnePlusXStats only; FacebookStats and Adjust get
     * none here.
     */
    public static void setGlobalProperties(Context context) {
        FirebaseStats.setGlobalProperties(context);
        OnePlusXStats.INSTANCE.setGlobalProperties(context);
    }

    /**
     * Re-reads the consent flags, then resends the user properties (after login, logout or a
     * configuration change).
     */
    public static void updateGlobalProperties(Context context) {
        // Consent first, then properties, as in initialize but without starting any SDK again.
        updateConsent();
        setGlobalProperties(context);
    }

    /** Personalised ads and the partners' trackers need the user's yes to every purpose and vendor. */
    private static void updateConsent() {
        // Example: a null sAppConsent or consentGiven false gives false, so sAdConsentValue is "1"
        // and the three partner flags are false; consentGiven and userAcceptAll both true give "0"
        // and true. userAcceptAll is only asked once consentGiven returns true.
        boolean consent = CommonsBase.sAppConsent != null && CommonsBase.sAppConsent.consentGiven()
                && CommonsBase.sAppConsent.userAcceptAll();
        sAdConsentValue = consent ? "0" : "1";
        sCanUseAmazon = consent;
        sCanUseFacebook = consent;
        sCanUseTaboola = consent;
    }

    /**
     * Logs one stat. The Article, if any, comes from extras under "article" and shapes both the
     * Bundle and the partner calls. Example: id 9003 with an Article logs screen "Article", then
     * reaches FacebookStats, OnePlusXStats and Adjust.
     */
    public static void handleStat(Context context, int statId, Map<String, ?> extras) {
        String event = EVENTS.get(statId);
        // Returning before anything is built means an unmapped id or a null context reaches no SDK
        // at all, Adjust included.
        if (context == null || event == null) {
            return;
        }
        // Only an Article instance counts; any other object under "article" is not used as the
        // article but is still copied by toBundle like other extras.
        Object articleValue = extras != null ? extras.get("article") : null;
        Article article = articleValue instanceof Article ? (Article) articleValue : null;
        Bundle bundle = toBundle(statId, extras, article);
        // Membership in SCREENS picks the Firebase call; the same Bundle goes to either.
        if (SCREENS.contains(statId)) {
            FirebaseStats.logScreenEvent(context, event, bundle);
        } else {
            FirebaseStats.logActionEvent(context, event, bundle);
        }

        // Partner calls run after Firebase logging, keyed by raw ids matching EVENTS: 1 Deeplink,
        // 9003 Article, 13006 HomePage, 25 Search, 10 and 11 purchase start and success, 20008
        // Comments.
        switch (statId) {
            case 1:
                // The Adjust deeplink is reported only when "intent_uri" holds an android.net.Uri;
                // a String there is skipped.
                if (extras != null && extras.get("intent_uri") instanceof Uri) {
                    Adjust.getDefaultInstance().appWillOpenUrl((Uri) extras.get("intent_uri"));
                }
                break;
            case 9003:
                // Without an Article, only the Adjust article-page token is tracked here.
                if (article != null) {
                    FacebookStats.INSTANCE.logArticleView(article);
                    OnePlusXStats.INSTANCE.sendStat("article", article.getOnePlusXMap());
                }
                trackAdjust(StatsConstants.ADJUST_ARTICLE_PAGE_TOKEN);
                break;
            case 13006:
                // Builds the home page payload; missing extras leave url and title null, while
                // category is always "homepage".
                HashMap<String, Object> page = new HashMap<>();
                page.put(OnePlusXStats.URL_CLEANED, extras != null ? extras.get("url") : null);
                page.put(OnePlusXStats.TITLE, extras != null ? extras.get("title") : null);
                page.put(OnePlusXStats.CATEGORY, "homepage");
                OnePlusXStats.INSTANCE.sendStat("homepage", page);
                trackAdjust(StatsConstants.ADJUST_HP_PAGE_TOKEN);
                break;
            case 25:
                trackAdjust(StatsConstants.ADJUST_SEARCH_PAGE_TOKEN);
                break;
            case 10:
                trackAdjust(StatsConstants.ADJUST_SUBSCRIBE_TRY_TOKEN);
                break;
            case 11:
                trackAdjust(StatsConstants.ADJUST_SUBSCRIBE_SUCCESS_TOKEN);
                // FacebookStats.logSubscription runs only with a "purchase_id"; its toString is
                // sent, so a number works too.
                if (extras != null && extras.get("purchase_id") != null) {
                    FacebookStats.INSTANCE.logSubscription(extras.get("purchase_id").toString());
                }
                break;
            case 20008:
                // FacebookStats is told only when an Article came in, and no Adjust event is sent
                // for comments.
                if (article != null) {
                    FacebookStats.INSTANCE.logCommentView(article);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips null or empty tokens, as TextUtils.isEmpty is true for both, so an unset token
     * constant sends nothing.
     */
    private static void trackAdjust(String token) {
        if (!TextUtils.isEmpty(token)) {
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }

    /**
     * Copies the extras into a Bundle; an Article or ArticleBase adds its own analytics keys.
     */
    private static Bundle toBundle(int statId, Map<String, ?> extras, Article article) {
        Bundle bundle = new Bundle();
        // Article keys go in first, so an extra with the same key overwrites them in the loop
        // below.
        if (article != null) {
            Bundle articleBundle;
            // The Article, Share, DiaporamaPhoto and summary ids each pick a specific bundle
            // method; every other id uses getPartFirebaseBundle.
            if (statId == 9003) {
                articleBundle = article.getFullFirebaseBundle();
            } else if (statId == 9008) {
                articleBundle = article.getPartFirebaseBundleForShare();
            } else if (statId == 4003) {
                articleBundle = article.getPartFirebaseForImageViewBundle();
            } else if (statId == 90018 || statId == 90019) {
                articleBundle = article.getSummaryFirebaseBundle();
            } else {
                articleBundle = article.getPartFirebaseBundle();
            }
            // A null bundle from the Article adds nothing.
            if (articleBundle != null) {
                bundle.putAll(articleBundle);
            }
        }
        if (extras != null) {
            for (Map.Entry<String, ?> entry : extras.entrySet()) {
                Object value = entry.getValue();
                // Article values are skipped under any key; only the one under "article" was
                // merged above.
                if (value == null || value instanceof Article) {
                    continue;
                }
                // An ArticleBase contributes its whole part bundle, and its own key is not
                // written.
                if (value instanceof ArticleBase) {
                    Bundle baseBundle = ((ArticleBase) value).getPartFirebaseBundle();
                    if (baseBundle != null) {
                        bundle.putAll(baseBundle);
                    }
                } else if (value instanceof PhotoItem) {
                    // A PhotoItem is stored as its caption, which may be null.
                    bundle.putString(entry.getKey(), ((PhotoItem) value).getCaption());
                } else if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else {
                    // Everything else, Booleans and Uris included, is stored as its toString text.
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
        }
        return bundle;
    }
}
