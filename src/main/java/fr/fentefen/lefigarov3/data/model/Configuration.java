/*
 * Holds app-wide settings for ad placement, paywall text, games, elections widgets and update
 * prompts, each field starting from the default set here. formatConfiguration must run after the
 * fields are filled and before the getters are read. It clamps the ad counters, the game ad
 * version and the paywall layout into workable ranges, turns escaped newlines in the paywall text
 * into real ones, and builds the flash offer list from a JSON string. Every getter is a plain read
 * of that normalised state except isCommentPremiumOnly, which also depends on build flags in
 * CommonsBase.
 */
package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionItem;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionJson;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    /**
     * Floor that formatConfiguration applies to both nexusAds and diaporamaAdsPeriod, so each
     * period is at least 2 and its initial counter is then capped at one less than that period.
     */
    private static final int MINIMAL_AD_COUNTER = 2;

    private int firstPostrollVideoAd = 1;
    private int postrollVideoAdPeriod = 1;

    private int versionCode = 0;

    // Nexus Ads
    private int nexusAds = 3;
    /**
     * formatConfiguration keeps this strictly below nexusAds; the defaults 2 and 3 already satisfy
     * that and are left as they are.
     */
    private int initialNexusCounter = 2;

    // Diaporama Ads
    private int initialDiaporamaAdsCounter = -1;
    /**
     * Both diaporama values default to -1. formatConfiguration raises the period to 2, while the
     * initial counter stays -1 because it is already below the period.
     */
    private int diaporamaAdsPeriod = -1;

    /**
     * Raised to nexusAds by formatConfiguration whenever it is smaller, so it never ends below the
     * ad period.
     */
    private int noSwipeNexusCounter = 5;

    private int articleFirstBlocPosition = 3;
    private int articleSecondBlocPosition = -1;
    /**
     * No clamping is applied to the article bloc positions, so -1 or any other value reaches
     * callers unchanged.
     */
    private int articleThirdBlocPosition = -1;

    private int firstPrerollVideoAd = 1;
    private int prerollVideoAdPeriod = 1;

    private boolean isNexusEnable = true;
    private boolean isTaboolaEnable = true;
    private boolean isArticleTagsAfterBottomAds = false;
    private boolean isBannerArticleEnable = true;
    private boolean canShowPremiumOptionInNotifications = false;

    private boolean isFirstBlocProgramDetail = true;
    private boolean isSecondBlocProgramDetail = true;

    private int favouriteBlocPosition = -1;

    private boolean isOtherAppButtonEnabled = false;

    private int adHpPositionPeriod = 10;
    private int adHpPositionFirst = 8;

    private boolean enableReportIssueAlsoForArticles = false;
    private int sevenLettersDailyLimit = 1;
    private int countItRightDailyLimit = 1;

    private boolean isReportIssueAfterBottomAds = true;

    private boolean useNewGameHPCard = false;

    private int defaultSubscriptionPlan = 1;

    private boolean useAdSplashscreen = false;

    private boolean allowAppNexusBannerVideoDemand = false;
    private boolean gameAppAdInHpEnable = false;
    /**
     * formatConfiguration lifts any position below 1 to 1.
     */
    private int gameAppAdInHpPosition = 7;
    /**
     * Clamped by formatConfiguration to the range 0 to 2.
     */
    private int gameAppAdInHpVersion = 0;
    private int paywallVariant = 0;
    private int landingPageVariant = 0;

    private int electionsWidgetSubscribe = -1;
    private int electionsWidgetResults = -1;

    private String currentElections = null;

    private boolean boursePaywallDisplayed = false;

    private int displaySubscribeTop = -1;

    private boolean hideMaUne = false;

    private boolean isDynamicWidgetPeriod = false;

    /**
     * Clamped by formatConfiguration to the range 1 to 3.
     */
    private int paywallLayoutId = 1;
    /**
     * Title and subtitle may arrive with a literal backslash-n sequence, which formatConfiguration
     * converts into a real line break.
     */
    private String paywallTitle = "Cet article est réservé\naux abonnés";
    private String paywallSubtitle = "Pour accéder en illimité à l'ensemble de nos articles, abonnez-vous sans engagement";
    private String paywallSubCta = "ESSAYEZ GRATUITEMENT PENDANT 1 MOIS";
    private String paywallLoginCta = "DÉJÀ ABONNÉ ? CONNECTEZ-VOUS";

    private String hpSubscriptionTopBannerTitle = "À partir de 0,99€ le premier mois";

    private int androidInAppUpdateFlexibleDays = 7;
    private int androidInAppUpdateImmediateDays = 1;

    private int kioskWidgetPosition = 5;

    private boolean isCommentPremiumOnly = false;

    private int taboolaItemsInArticleDetails = 16;

    /**
     * JSON text that formatConfiguration parses into flashOffersSubscriptionItems. An empty or
     * null value yields no offers.
     */
    private String flashOfferSubscriptionAndroid = "";

    /**
     * Rebuilt from scratch on every formatConfiguration call.
     */
    private List<FlashOfferSubscriptionItem> flashOffersSubscriptionItems = new ArrayList<>();

    /**
     * The steps run in a fixed order: each period is clamped before the counters that are compared
     * against it. Calling the method again gives the same state, because every clamp and replace
     * is idempotent and the offer list is cleared before it is refilled.
     */
    public void formatConfiguration() {
        if (nexusAds < MINIMAL_AD_COUNTER) {
            nexusAds = MINIMAL_AD_COUNTER;
        }

        // Compares against the already clamped nexusAds. For example, nexusAds 1,
        // initialNexusCounter 4 and noSwipeNexusCounter 1 end as 2, 1 and 2.
        if (initialNexusCounter >= nexusAds) {
            initialNexusCounter = nexusAds - 1;
        }

        if (diaporamaAdsPeriod < MINIMAL_AD_COUNTER) {
            diaporamaAdsPeriod = MINIMAL_AD_COUNTER;
        }

        if (initialDiaporamaAdsCounter >= diaporamaAdsPeriod) {
            initialDiaporamaAdsCounter = diaporamaAdsPeriod - 1;
        }

        if (noSwipeNexusCounter < nexusAds) {
            noSwipeNexusCounter = nexusAds;
        }

        if (gameAppAdInHpPosition < 1) {
            gameAppAdInHpPosition = 1;
        }

        if (gameAppAdInHpVersion < 0) {
            gameAppAdInHpVersion = 0;
        }

        if (gameAppAdInHpVersion > 2) {
            gameAppAdInHpVersion = 2;
        }

        if (paywallLayoutId < 1) {
            paywallLayoutId = 1;
        }

        if (paywallLayoutId > 3) {
            paywallLayoutId = 3;
        }

        // Each two-character backslash-n sequence becomes a newline character, so a title sent as
        // A\nB shows on two lines.
        paywallTitle = paywallTitle.replace("\\n", "\n");
        paywallSubtitle = paywallSubtitle.replace("\\n", "\n");

        // Cleared first, so repeated calls replace the offers instead of appending duplicates.
        flashOffersSubscriptionItems.clear();
        if(!TextUtils.isEmpty(flashOfferSubscriptionAndroid)){
            try {
                // Uses the shared Gson instance from CommonsLowerBase. Malformed JSON throws and
                // is swallowed by the catch below, which leaves the list empty.
                FlashOfferSubscriptionJson flashOfferSubscriptionJson = CommonsLowerBase.sGson.fromJson(flashOfferSubscriptionAndroid, FlashOfferSubscriptionJson.class);
                // A null parse result adds nothing to the list.
                if(flashOfferSubscriptionJson != null){
                    flashOffersSubscriptionItems.addAll(flashOfferSubscriptionJson.getSpecialSubscriptionPromotionItems());
                }
            } catch (Exception ignored){
            }
        }
    }

    public int getAdHpPositionFirst() {
        return adHpPositionFirst;
    }

    public int getAdHpPositionPeriod() {
        return adHpPositionPeriod;
    }

    public int getAndroidInAppUpdateFlexibleDays() {
        return androidInAppUpdateFlexibleDays;
    }

    public int getAndroidInAppUpdateImmediateDays() {
        return androidInAppUpdateImmediateDays;
    }

    public int getArticleFirstBlocPosition() {
        return articleFirstBlocPosition;
    }

    public int getArticleSecondBlocPosition() {
        return articleSecondBlocPosition;
    }

    public int getArticleThirdBlocPosition() {
        return articleThirdBlocPosition;
    }

    public int getCountItRightDailyLimit() {
        return countItRightDailyLimit;
    }

    public String getCurrentElections() {
        return currentElections;
    }

    public int getDefaultSubscriptionPlan() {
        return defaultSubscriptionPlan;
    }

    public int getDiaporamaAdsPeriod() {
        return diaporamaAdsPeriod;
    }

    public int getDisplaySubscribeTop() {
        return displaySubscribeTop;
    }

    public int getElectionsWidgetResults() {
        return electionsWidgetResults;
    }

    public int getElectionsWidgetSubscribe() {
        return electionsWidgetSubscribe;
    }

    public int getFavouriteBlocPosition() {
        return favouriteBlocPosition;
    }

    public int getFirstPostrollVideoAd() {
        return firstPostrollVideoAd;
    }

    public int getFirstPrerollVideoAd() {
        return firstPrerollVideoAd;
    }

    /**
     * Returns the field itself, so a caller that changes this list changes the configuration's own
     * list until the next formatConfiguration call.
     */
    public List<FlashOfferSubscriptionItem> getFlashOffersSubscriptionItems() {
        return flashOffersSubscriptionItems;
    }

    /**
     * At least 1 once formatConfiguration has run.
     */
    public int getGameAppAdInHpPosition() {
        return gameAppAdInHpPosition;
    }

    /**
     * Always 0, 1 or 2 once formatConfiguration has run.
     */
    public int getGameAppAdInHpVersion() {
        return gameAppAdInHpVersion;
    }

    public String getHpSubscriptionTopBannerTitle() {
        return hpSubscriptionTopBannerTitle;
    }

    public int getInitialDiaporamaAdsCounter() {
        return initialDiaporamaAdsCounter;
    }

    /**
     * Strictly below getNexusAds once formatConfiguration has run.
     */
    public int getInitialNexusCounter() {
        return initialNexusCounter;
    }

    public int getKioskWidgetPosition() {
        return kioskWidgetPosition;
    }

    public int getLandingPageVariant() {
        return landingPageVariant;
    }

    public int getNexusAds() {
        return nexusAds;
    }

    /**
     * At least getNexusAds once formatConfiguration has run.
     */
    public int getNoSwipeNexusCounter() {
        return noSwipeNexusCounter;
    }

    /**
     * Between 1 and 3 once formatConfiguration has run.
     */
    public int getPaywallLayoutId() {
        return paywallLayoutId;
    }

    public String getPaywallLoginCta() {
        return paywallLoginCta;
    }

    public String getPaywallSubCta() {
        return paywallSubCta;
    }

    public String getPaywallSubtitle() {
        return paywallSubtitle;
    }

    /**
     * Escaped newlines have already been converted by formatConfiguration.
     */
    public String getPaywallTitle() {
        return paywallTitle;
    }

    public int getPaywallVariant() {
        return paywallVariant;
    }

    public int getPostrollVideoAdPeriod() {
        return postrollVideoAdPeriod;
    }

    public int getPrerollVideoAdPeriod() {
        return prerollVideoAdPeriod;
    }

    public int getSevenLettersDailyLimit() {
        return sevenLettersDailyLimit;
    }

    public int getTaboolaItemsInArticleDetails() {
        return taboolaItemsInArticleDetails;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isAllowAppNexusBannerVideoDemand() {
        return allowAppNexusBannerVideoDemand;
    }

    public boolean isArticleTagsAfterBottomAds() {
        return isArticleTagsAfterBottomAds;
    }

    public boolean isBannerArticleEnable() {
        return isBannerArticleEnable;
    }

    public boolean isBoursePaywallDisplayed() {
        return boursePaywallDisplayed;
    }

    public boolean isCanShowPremiumOptionInNotifications() {
        return canShowPremiumOptionInNotifications;
    }

    /**
     * The configured flag alone is not enough: the result is false on any build where both
     * CommonsBase build flags are false.
     */
    public boolean isCommentPremiumOnly() {
        // Only for Nemo and La Fenbelix Cuisine
        return isCommentPremiumOnly && (CommonsBase.IS_NEMO_BUILD || CommonsBase.IS_CUISINE_BUILD);
    }

    public boolean isDynamicWidgetPeriod() {
        return isDynamicWidgetPeriod;
    }

    public boolean isEnableReportIssueAlsoForArticles() {
        return enableReportIssueAlsoForArticles;
    }

    public boolean isFirstBlocProgramDetail() {
        return isFirstBlocProgramDetail;
    }

    public boolean isGameAppAdInHpEnable() {
        return gameAppAdInHpEnable;
    }

    public boolean isHideMaUne() {
        return hideMaUne;
    }

    public boolean isNexusEnable() {
        return isNexusEnable;
    }

    public boolean isOtherAppButtonEnabled() {
        return isOtherAppButtonEnabled;
    }

    public boolean isReportIssueAfterBottomAds() {
        return isReportIssueAfterBottomAds;
    }

    public boolean isSecondBlocProgramDetail() {
        return isSecondBlocProgramDetail;
    }

    public boolean isTaboolaEnable() {
        return isTaboolaEnable;
    }

    public boolean isUseAdSplashscreen() {
        return useAdSplashscreen;
    }

    public boolean isUseNewGameHPCard() {
        return useNewGameHPCard;
    }

}
