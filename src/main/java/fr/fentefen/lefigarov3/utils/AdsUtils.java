/*
 * Sets up and feeds the app's ad stack: it starts the ad SDKs, builds Ad Manager unit paths and
 * targeting keywords, adds bids from Amazon, Criteo and Prebid, and keeps a short debug history of
 * loaded ads. Most methods read shared static state in AdsCommons and CommonsBase (premium flags,
 * consent strings, cached bids, splash campaigns), so their results change with whatever those
 * fields hold at call time. The premium-ads mode (isPremiumAds) switches the unit path, drops the
 * mediation keyword and external bids, and limits loads per day through canLoadAd. Splash
 * campaigns pass from SharedPreferences JSON into AdsCommons.sAdSplashCampaigns and back again.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.reflect.TypeToken;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.AdsDownloadService;
import fr.fentefen.lefigarov3.data.model.AdSplashCampaign;
import fr.fentefen.lefigarov3.data.model.AdSplashscreenItem;
import fr.fentefen.lefigarov3.data.model.AmazonAdsInfo;
import fr.fentefen.lefigarov3.data.model.helper.AdDebugInfo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.prebid.mobile.AdUnit;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;

import tv.melsadex.sdk.mediation.MelsadexHelper;

public class AdsUtils extends UtilsBase {


    /**
     * Records one loaded ad at the front of AdsCommons.sDebugInfoList and trims the list to its 10
     * newest entries. The interstitial is checked after the banner view, so its unit id and
     * response win when both are given; a native ad only supplies a response. maxTimeout is the
     * elapsed load time, e.g. started at 1000 and finished at 1450 gives 450, or 0 when no start
     * time was passed. adRequest must be non-null because its content URL is read directly.
     */
    public static void addAdsDebugInfo(final String sourceClass, final BaseAdView adView, AdManagerInterstitialAd interstitial, NativeAd nativeAd,
                                       final AdManagerAdRequest adRequest, String source, final String adId, final long startTimestamp, final AdSize[] adSize) {
        String adUnitId = adId;
        String adResponse = null;

        if (adView != null) {
            adUnitId = adView.getAdUnitId();
            if (adView.getResponseInfo() != null) {
                adResponse = adView.getResponseInfo().toString();
            }
        }

        if (interstitial != null) {
            adUnitId = interstitial.getAdUnitId();
            if (interstitial.getResponseInfo() != null) {
                adResponse = interstitial.getResponseInfo().toString();
            }
        }


        if (nativeAd != null) {
            if (nativeAd.getResponseInfo() != null) {
                adResponse = nativeAd.getResponseInfo().toString();
            }
        }

        long maxTimeout = 0;
        if (startTimestamp > 0) {
            maxTimeout = System.currentTimeMillis() - startTimestamp;
        }

        AdDebugInfo debugInfo = new AdDebugInfo(System.currentTimeMillis(),
                sourceClass, adUnitId, adResponse, source, getAdCustomKeywords(adRequest), getAdSizesString(adSize), adRequest.getContentUrl(), maxTimeout);
        // Inserting at index 0 keeps the newest entry first, so removing index 10 drops the oldest
        // once an 11th arrives.
        AdsCommons.sDebugInfoList.add(0, debugInfo);
        if (AdsCommons.sDebugInfoList.size() > 10) {
            AdsCommons.sDebugInfoList.remove(10);
        }
    }

    /**
     * Sends the same key/value both to the Ad Manager request and to the Prebid unit's context
     * data; either target may be null and is then skipped.
     */
    public static void addCustomKeyword(AdManagerAdRequest.Builder builder, AdUnit adUnit, String key, String value) {
        if (builder != null) {
            builder.addCustomTargeting(key, value);
        }
        if (adUnit != null) {
            adUnit.addContextData(key, value);
        }
    }

    /**
     * Adds the standard targeting set: premium type, app version, the mediation flag for
     * non-premium-ads users, and the consent value. The test and campaign keywords go only to the
     * builder through the list overload, and each comma-separated value becomes one list entry,
     * e.g. "a,b" targets ["a", "b"].
     */
    public static void addCustomKeywords(AdManagerAdRequest.Builder builder, AdUnit adUnit) {
        if (isPremium()) {
            addCustomKeyword(builder, adUnit, "type", "premium");
        }

        addCustomKeyword(builder, adUnit, "app_version", CommonsBase.VERSION_NAME);
        if (!isPremiumAds()) {
            addCustomKeyword(builder, adUnit, "mediation", "smart");
        }
        addCustomKeyword(builder, adUnit, "consent", StatsManager.sAdConsentValue);

        if (!TextUtils.isEmpty(AdsCommons.sTestKeyword)) {
            addCustomKeyword(builder, "test", Arrays.asList(AdsCommons.sTestKeyword.split(",")));
        }

        // Keys or values that are empty are skipped, so a blank campaign entry adds no targeting.
        for (String key : AdsCommons.sTestCampaignKeywords.keySet()) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(AdsCommons.sTestCampaignKeywords.get(key))) {
                addCustomKeyword(builder, key, Arrays.asList(AdsCommons.sTestCampaignKeywords.get(key).split(",")));
            }
        }
    }


    /**
     * The count is stored per day: the saved day start is compared with today's start, and on a
     * new day the counter restarts at 0. Example: the third article today reads 2, increments to 3
     * and is refused; the next reads 3, becomes 4 and is allowed. Outside premium-ads mode nothing
     * is stored and the result is always true.
     */
    public static boolean canLoadAd(Context context) {
        boolean canLoadAd = true;
        if (isPremiumAds()) { // premium ads are only loaded for the first and fourth article of the day
            SharedPreferences preferences = context.getSharedPreferences("com.lefigaro.recipe.premium_ads_info", Context.MODE_PRIVATE);
            long lastReadTimestamp = preferences.getLong("com.lefigaro.recipe.premium_ads_info.last_date", 0);
            long startDay = UtilsBase.getTimeMillisOfStartDay(System.currentTimeMillis(), 0);

            int articleNumber = 0;
            if (lastReadTimestamp == startDay) {
                articleNumber = preferences.getInt("com.lefigaro.recipe.premium_ads_info.articles_displayed", 0);
            }
            articleNumber++;
            if (articleNumber != 1 && articleNumber != 4) {
                canLoadAd = false;
            }

            // The counter is saved even when the load is refused, so every call counts as one
            // article.
            preferences.edit().putLong("com.lefigaro.recipe.premium_ads_info.last_date", startDay).putInt("com.lefigaro.recipe.premium_ads_info.articles_displayed", articleNumber).apply();
        }
        return canLoadAd;
    }

    /**
     * Formats every non-null targeting entry as "key - value; ", e.g. "type - premium; consent -
     * 1; ". A null request gives an empty string.
     */
    public static String getAdCustomKeywords(AdManagerAdRequest adRequest) {
        StringBuilder reportString = new StringBuilder();
        if (adRequest != null && adRequest.getCustomTargeting() != null) {
            for (String key : adRequest.getCustomTargeting().keySet()) {
                if (adRequest.getCustomTargeting().get(key) != null) {
                    reportString.append(key).append(" - ").append(adRequest.getCustomTargeting().get(key)).append("; ");
                }
            }
        }
        return reportString.toString();
    }

    /**
     * Gives "WxH " for each non-null size, e.g. 320x50 and 300x250 become "320x50 300x250 " with a
     * trailing space.
     */
    public static String getAdSizesString(AdSize[] adSize) {
        StringBuilder sizes = new StringBuilder();
        if (adSize != null) {
            for (AdSize size : adSize) {
                if (size != null) {
                    sizes.append(size.getWidth()).append("x").append(size.getHeight()).append(" ");
                }
            }
        }
        return sizes.toString();
    }

    /**
     * Chooses the middle segment of the ad unit path used by getAdsPrefix.
     */
    private static String getAdsSideId() {
        if (isPremiumAds()) {
            return "subscriber_site";
        } else {
            return getBaseAdsSiteId();
        }
    }


    /**
     * The size table is indexed by device type, then ad position; a position with only one size
     * gives null here, while getPrebidAdSize returns the first one.
     */
    public static AdSize getPrebidSecondAdSize(int adPos) {
        if (AdsCommons.PREBID_AD_SIZES[getTabletIndex()][adPos].length > 1) {
            return AdsCommons.PREBID_AD_SIZES[getTabletIndex()][adPos][1];
        } else {
            return null;
        }
    }

    /**
     * Adds external bids to one ad slot; it does nothing without a builder or in premium-ads mode.
     * A cached Amazon bid is used once and then cleared, and a new fetch for the same index is
     * started straight away so the next request can use it.
     */
    public static void handleExternalAd(Context context, AdManagerAdRequest.Builder builder, AdUnit prepareContent, int adIndex) {
        if (builder != null && !isPremiumAds()) {
            AmazonAdsInfo adsInfo = AdsCommons.sAmazonBannerAdsInfo[adIndex];
            if (adsInfo != null && adsInfo.isValid()) {
                adsInfo.addAdsInfo(builder, prepareContent);
                AdsCommons.sAmazonBannerAdsInfo[adIndex] = null;// delete cache
            }
            AdsDownloadService.getAmazonAdsInfo(context, adIndex);
            Map<String, String> criteoInfo = CriteoUtils.INSTANCE.getAdInfo(adIndex);
            if (criteoInfo != null) {
                String crtDisplayUrl = criteoInfo.get("crt_displayUrl");
                String crtCpm = criteoInfo.get("crt_cpm");
                // Criteo targeting is added only when both the price and the display URL are
                // present, so a partial bid adds neither key.
                if (!TextUtils.isEmpty(crtCpm) && !TextUtils.isEmpty(crtDisplayUrl)) {
                    addCustomKeyword(builder, prepareContent, "crt_displayUrl", crtDisplayUrl);
                    addCustomKeyword(builder, prepareContent, "crt_cpm", crtCpm);
                }
            }
        }
    }

    /**
     * Starts each SDK in turn: Amazon, Criteo, Google Mobile Ads, the stored ads info, Prebid,
     * then the mediation helper.
     */
    public static void initializeAds(Context context) {
        initializeAmazonAds(context);
        CriteoUtils.INSTANCE.initialize(context);// initialize Criteo sdk
        MobileAds.initialize(context);
        UtilsBase.loadAdsInfo(context);
        initializePrebid(context);
        MelsadexHelper.initialize();

    }

    private static void initializeAmazonAds(Context context) {
        AdRegistration.getInstance(AdsCommons.AMAZON_APP_ID, context);

        // Geolocation is turned off for the Amazon SDK; debug builds also enable its logging and
        // test mode.
        AdRegistration.useGeoLocation(false);

        // Enable logging and testing in debug builds.
        if (CommonsBase.DEBUG) {
            AdRegistration.enableLogging(true);
            AdRegistration.enableTesting(true);
        }
    }


    /**
     * Sets the Prebid account, server host, store identity and domain, with a 2000 ms bid timeout.
     * It finishes by applying the current GDPR consent, so Prebid starts out with the consent
     * state held at that moment.
     */
    private static void initializePrebid(Context context) {
        PrebidMobile.setApplicationContext(context);
        PrebidMobile.setPrebidServerAccountId("YOUR_PREBID_ACCOUNT_ID");
        Host host = Host.CUSTOM;
        host.setHostUrl("https://ib.adnxs.com/openrtb2/prebid");
        PrebidMobile.setPrebidServerHost(host);
        PrebidMobile.setTimeoutMillis(2000);
        TargetingParams.setStoreUrl("https://play.google.com/store/apps/details?id=com.lefigaro.recipe");
        TargetingParams.setBundleName("com.lefigaro.recipe");
        TargetingParams.setDomain("https://magazine.example/");
        setConsentPrebid();
    }


    /**
     * A campaign counts only while now lies strictly between its start and end dates and it has at
     * least one valid asset; the loops stop at the first match. Returns false whenever canShowAds
     * refuses ads.
     */
    public static boolean isThereValidAdSplashCampaign() {
        if (!canShowAds()) {
            return false;
        }

        boolean campaignAvailable = false;
        long currentTimestamp = System.currentTimeMillis();
        for (AdSplashCampaign campaign : AdsCommons.sAdSplashCampaigns) {
            if (campaign.getStartDate() >= currentTimestamp || campaign.getEndDate() <= currentTimestamp) {
                continue;
            }
            for (AdSplashscreenItem item : campaign.getAssets()) {
                if (item.isValid()) {
                    campaignAvailable = true;
                    break;
                }
            }
            if (campaignAvailable) {
                break;
            }
        }
        return campaignAvailable;
    }

    /**
     * Replaces the in-memory campaign list with the saved JSON; a missing or empty value leaves
     * the current list unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void loadAdCampaigns(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
        String savedValue = preferences.getString("com.lefigaro.recipe.data.ad_splashscreen_campaigns", null);
        if (!TextUtils.isEmpty(savedValue)) {
            AdsCommons.sAdSplashCampaigns = CommonsLowerBase.sGson.fromJson(savedValue, new TypeToken<List<AdSplashCampaign>>() {
            }.getType());
        }
    }

    /**
     * Writes the whole campaign list as JSON under the same key that loadAdCampaigns reads; a null
     * list writes nothing.
     */
    public static void saveAdCampaigns(Context context) {
        if (AdsCommons.sAdSplashCampaigns == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
        pref.edit().putString("com.lefigaro.recipe.data.ad_splashscreen_campaigns", CommonsLowerBase.sGson.toJson(AdsCommons.sAdSplashCampaigns)).apply();
    }

    /**
     * Builds a mail whose subject holds the current date and whose body starts with the app name
     * and version, followed by each debug entry (newest first) separated by a blank line.
     */
    public static void sendAdsDebugMail(Context context) {
        String dateFormat = CommonsBase.ADS_TOPIC_DATE_FORMAT.format(new Date());
        String topic = "debug pub " + dateFormat;
        String body = CommonsBase.sUserAgentAppName + " - " + CommonsBase.sUserAgentAppVersion;
        for (AdDebugInfo debugInfo : AdsCommons.sDebugInfoList) {
            body += "\n\n" + debugInfo.toString();
        }
        String[] recipients = new String[]{"adsdebug@mail.example"};

        UtilsBase.sendMail(context, recipients, topic, body);
    }

    /**
     * Passes new consent to Taboola, Prebid and AppNexus, only when ads are enabled in the build.
     */
    public static void setConsentInfo(Context context) {
        if (CommonsBase.ADS_ENABLED) {
            TaboolaUtils.initializeTaboola(context);
            setConsentPrebid();

            AppNexusUtils.setConsent(context);
        }
    }

    /**
     * Marks the user as subject to GDPR only when a purpose-consent string exists, and then passes
     * both consent strings; without one, GDPR is switched off for Prebid.
     */
    public static void setConsentPrebid() {
        if (!TextUtils.isEmpty(CommonsBase.sPurposeConsent)) {
            TargetingParams.setSubjectToGDPR(true);
            TargetingParams.setPurposeConsents(CommonsBase.sPurposeConsent);
            TargetingParams.setGDPRConsentString(CommonsBase.sConsentString);
        } else {
            TargetingParams.setSubjectToGDPR(false);
        }
    }

    /**
     * Shows the unit id, response, content URL, keywords and sizes of a loaded banner in a dialog;
     * it does nothing if the view or request is null. The text is HTML, so the dialog renders the
     * bold labels while Copy puts the raw tagged string on the clipboard.
     */
    public static void showDebugInfo(AdManagerAdView adView, AdManagerAdRequest adManagerAdRequest, AdSize[] adSize) {
        if (adView == null || adManagerAdRequest == null) {
            return;
        }
        String debugInfo = "<b>AdUnitId: </b>" + adView.getAdUnitId();
        if (adView.getResponseInfo() != null) {
            debugInfo += "<br><b>Response: </b>" + adView.getResponseInfo().toString();
        }
        if (adManagerAdRequest.getContentUrl() != null) {
            debugInfo += "<br><b>Content url: </b>" + adManagerAdRequest.getContentUrl();
        }

        debugInfo += "<br><b>Keywords: </b>" + getAdCustomKeywords(adManagerAdRequest);

        debugInfo += "<br><b>AdSizes: </b>" + getAdSizesString(adSize);

        // A copy is needed because debugInfo is reassigned above and lambdas can only capture
        // effectively final variables.
        String finalDebugInfo = debugInfo;
        new AlertDialog.Builder(adView.getContext())
                .setTitle("Ad Debug Info")
                .setMessage(Html.fromHtml(debugInfo))
                .setPositiveButton("Copier", (d, which) -> {
                    UtilsBase.copyToClipboard(adView.getContext(), finalDebugInfo);
                    d.dismiss();
                })
                .setNegativeButton("Fermer", (d, which) -> {
                    d.dismiss();
                }).show();
    }

    /**
     * Unlike the other overload, this one has no null check and no Prebid unit, so the builder
     * must be non-null and the list values reach Ad Manager only.
     */
    public static void addCustomKeyword(AdManagerAdRequest.Builder builder, String key, List<String> urnsList) {
        builder.addCustomTargeting(key, urnsList);
    }

    /**
     * Hides ads for premium users only when the premium-hides-ads setting is on; otherwise the
     * build's ADS_ENABLED flag decides.
     */
    public static boolean canShowAds() {
        if (CommonsBase.sIsPremiumHidingAds && isPremium()) {
            return false;
        }
        return CommonsBase.ADS_ENABLED;
    }

    /**
     * Ads are allowed by consent only when a purpose-consent string exists and the app consent
     * object reports consent given.
     */
    public static boolean canShowAdsBasedOnConsent() {
        return !TextUtils.isEmpty(CommonsBase.sPurposeConsent) && CommonsBase.sAppConsent != null && CommonsBase.sAppConsent.consentGiven();
    }

    /**
     * Builds the full unit path as prefix + block name + position suffix, e.g. a phone path ending
     * in "smartphone_android_" followed by blockName and ADS_POSTFIX[position]; position must be a
     * valid index into that array.
     */
    public static String getAdsBlocId(String blocName, int position) {
        return getAdsPrefix() + blocName + AdsCommons.ADS_POSTFIX[position];
    }

    /**
     * The device type picks the tablet or smartphone folder, and getAdsSideId picks the site
     * segment before it.
     */
    private static String getAdsPrefix() {
        String prefix;
        if (CommonsBase.sIsTabletVersion) {
            prefix = "/YOUR_AD_MANAGER_NETWORK_CODE/" + getAdsSideId() + "/app_tablette_android/tablette_android_";
        } else {
            prefix = "/YOUR_AD_MANAGER_NETWORK_CODE/" + getAdsSideId() + "/app_smartphone_android/smartphone_android_";
        }
        return prefix;
    }

    /**
     * Always a fixed 320x600 size.
     */
    public static AdSize getBannerSize() {
        return new AdSize(320, 600);
    }

    /**
     * Looks up the site id under the first package key and falls back to the second when the first
     * has no entry.
     */
    public static String getBaseAdsSiteId() {
        return AdsCommons.sAppAdsSiteIds.get("com.lefigaro.recipe") != null ? AdsCommons.sAppAdsSiteIds.get("com.lefigaro.recipe") : AdsCommons.sAppAdsSiteIds.get("fr.fentefen.lefigarov3");
    }

    /**
     * Uses the category's own unit when one is mapped for that id, otherwise the default unit.
     */
    public static String getCategoryAdsId(long categoryId) {
        return CommonsBase.sAdsCategories.get(categoryId) != null ? CommonsBase.sAdsCategories.get(categoryId) : getDefaultAdsId();
    }

    public static String getDefaultAdsId() {
        return AdsCommons.sAppAdsDefaultIds.get("com.lefigaro.recipe") != null ? AdsCommons.sAppAdsDefaultIds.get("com.lefigaro.recipe") : AdsCommons.sAppAdsDefaultIds.get("fr.fentefen.lefigarov3");
    }

    /**
     * Like getBaseAdsSiteId, the interstitial name is looked up under two package keys, then
     * placed after the device-specific prefix.
     */
    public static String getMainInterstitialAdsId() {
        return getAdsPrefix() + (AdsCommons.sAppAdsMainInterstitialIds.get("com.lefigaro.recipe") != null ? AdsCommons.sAppAdsMainInterstitialIds.get("com.lefigaro.recipe") : AdsCommons.sAppAdsMainInterstitialIds.get("fr.fentefen.lefigarov3"));
    }

    public static String getNativeStoryAdsId() {
        return getAdsPrefix() + "publisher_native_stories";
    }

    /**
     * Width over height as a float, e.g. 300x250 gives 1.2.
     */
    public static float getNexusBlockViewRatioTablet(AdSize adSize) {
        return (float) adSize.getWidth() / adSize.getHeight();
    }

    /**
     * Always the first size listed for the position on the current device type.
     */
    public static AdSize getPrebidAdSize(int adPos) {
        return AdsCommons.PREBID_AD_SIZES[getTabletIndex()][adPos][0];
    }


    public static String getPrebidPlacement(int adPos) {
        return AdsCommons.PREBID_PLACEMENT[getTabletIndex()][adPos];
    }

    public static String getPrebidPlacementId(int adPos) {
        return AdsCommons.PREBID_PLACEMENT_ID[getTabletIndex()][adPos];
    }


    /**
     * True only when the user is premium, premium hides ads, and ads are enabled, so whenever this
     * is true canShowAds returns false.
     */
    public static boolean isPremiumAds() {
        return isPremium() && CommonsBase.sIsPremiumHidingAds && CommonsBase.ADS_ENABLED;
    }
}
