/*
 * Holds the ad setup as static tables and shared runtime state. Per-app ids are keyed by package
 * name. Slot and placement ids are indexed first by build (UtilsBase.getProdIndex) or device class
 * (UtilsBase.getTabletIndex), then by an ad position that follows the order of ADS_POSTFIX. Every
 * field is static, so any change made at runtime is seen by every reader in the process.
 */
package fr.fentefen.lefigarov3;

import fr.fentefen.lefigarov3.data.model.AdSplashCampaign;
import fr.fentefen.lefigarov3.data.model.AmazonAdsInfo;
import fr.fentefen.lefigarov3.data.model.helper.AdDebugInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad identifiers and sizes (indexed by UtilsBase.getProdIndex or getTabletIndex, then ad
 * position) and ad runtime state.
 */
public class AdsCommons extends CommonsBase {

    /**
     * Only key put in the three per-app maps below, so a lookup with any other package name finds
     * no entry.
     */
    private static final String RECIPE_APP = "com.lefigaro.recipe";

    /**
     * Suffix of each ad block id, indexed by ad position.
     */
    public static String[] ADS_POSTFIX = {"_interstitiel", "_banniere", "_pave_1", "_pave_2", "_pave_3"};
    public static int sNumberOfHpAdsIds = 3;

    /**
     * The map references are final, but their contents can still be changed after the static block
     * runs.
     */
    public static final Map<String, String> sAppAdsSiteIds = new HashMap<>();
    public static final Map<String, String> sAppAdsDefaultIds = new HashMap<>();
    public static final Map<String, String> sAppAdsMainInterstitialIds = new HashMap<>();

    static {
        sAppAdsSiteIds.put(RECIPE_APP, "YOUR_RECIPE_AD_SITE_ID");
        sAppAdsDefaultIds.put(RECIPE_APP, "YOUR_RECIPE_DEFAULT_AD_ID");
        sAppAdsMainInterstitialIds.put(RECIPE_APP, "YOUR_RECIPE_INTERSTITIAL_AD_ID");
    }

    // Amazon, indexed by UtilsBase.getProdIndex()
    public static String AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
    /**
     * Each Amazon slot array has two entries, so the index from UtilsBase.getProdIndex() must be 0
     * or 1.
     */
    public static String[] AMAZON_INTERSTITIAL_SLOT_ID = {"YOUR_AMAZON_INTERSTITIAL_SLOT_ID", "YOUR_AMAZON_INTERSTITIAL_SLOT_ID_PREPROD"};
    public static String[] AMAZON_SLOT_ID_SMALL = {"YOUR_AMAZON_320X50_SLOT_ID", "YOUR_AMAZON_320X50_SLOT_ID_PREPROD"};
    public static String[] AMAZON_SLOT_ID_BIG = {"YOUR_AMAZON_300X250_SLOT_ID", "YOUR_AMAZON_300X250_SLOT_ID_PREPROD"};
    /**
     * Cached Amazon bids: 0 interstitial, 1 320x50, 2 300x250. A slot is emptied once used.
     */
    public static AmazonAdsInfo[] sAmazonBannerAdsInfo = new AmazonAdsInfo[3];

    // Prebid, indexed by UtilsBase.getTabletIndex(), then ad position
    public static String[] MAIN_INTERSTITIAL_PREBID_PLACEMENT = {"YOUR_PREBID_INTERSTITIAL_SMARTPHONE", "YOUR_PREBID_INTERSTITIAL_TABLET"};
    public static String[] MAIN_INTERSTITIAL_PREBID_PLACEMENT_ID = {"YOUR_PREBID_INTERSTITIAL_SMARTPHONE_ID", "YOUR_PREBID_INTERSTITIAL_TABLET_ID"};
    /**
     * Read as PREBID_PLACEMENT[device][position]: the outer index 0 holds the smartphone entries
     * and 1 the tablet entries, and the five inner entries follow ADS_POSTFIX. For example, [1][2]
     * is the tablet placement for "_pave_1".
     */
    public static String[][] PREBID_PLACEMENT = {
            {"YOUR_PREBID_SMARTPHONE_0", "YOUR_PREBID_SMARTPHONE_1", "YOUR_PREBID_SMARTPHONE_2", "YOUR_PREBID_SMARTPHONE_3", "YOUR_PREBID_SMARTPHONE_4"},
            {"YOUR_PREBID_TABLET_0", "YOUR_PREBID_TABLET_1", "YOUR_PREBID_TABLET_2", "YOUR_PREBID_TABLET_3", "YOUR_PREBID_TABLET_4"}};
    /**
     * Shaped the same as PREBID_PLACEMENT, so the same two indexes give the id that matches a
     * placement.
     */
    public static String[][] PREBID_PLACEMENT_ID = {
            {"YOUR_PREBID_SMARTPHONE_ID_0", "YOUR_PREBID_SMARTPHONE_ID_1", "YOUR_PREBID_SMARTPHONE_ID_2", "YOUR_PREBID_SMARTPHONE_ID_3", "YOUR_PREBID_SMARTPHONE_ID_4"},
            {"YOUR_PREBID_TABLET_ID_0", "YOUR_PREBID_TABLET_ID_1", "YOUR_PREBID_TABLET_ID_2", "YOUR_PREBID_TABLET_ID_3", "YOUR_PREBID_TABLET_ID_4"}};
    /**
     * Indexed by [device][position], each ending in the sizes that position accepts. Position 2
     * allows 300x250 or 300x600, and position 0 is the interstitial: 320x480 on a smartphone,
     * 768x1024 on a tablet.
     */
    public static com.google.android.gms.ads.AdSize[][][] PREBID_AD_SIZES = {
            {{new com.google.android.gms.ads.AdSize(320, 480)}, {new com.google.android.gms.ads.AdSize(320, 50)},
                    {new com.google.android.gms.ads.AdSize(300, 250), new com.google.android.gms.ads.AdSize(300, 600)},
                    {new com.google.android.gms.ads.AdSize(300, 250)}, {new com.google.android.gms.ads.AdSize(300, 250)}},
            {{new com.google.android.gms.ads.AdSize(768, 1024)}, {new com.google.android.gms.ads.AdSize(728, 90)},
                    {new com.google.android.gms.ads.AdSize(300, 250), new com.google.android.gms.ads.AdSize(300, 600)},
                    {new com.google.android.gms.ads.AdSize(300, 250)}, {new com.google.android.gms.ads.AdSize(300, 250)}}};

    // AppNexus
    public static ArrayList<com.appnexus.opensdk.AdSize> NEXUS_BANNER_SIZES = new ArrayList<>(Arrays.asList(
            new com.appnexus.opensdk.AdSize(300, 250), new com.appnexus.opensdk.AdSize(320, 50)));
    /**
     * Ordered from smallest to largest; the last one is the fallback.
     */
    public static com.appnexus.opensdk.AdSize[] NEXUS_BANNER_TABLET_SIZES = {
            new com.appnexus.opensdk.AdSize(300, 250), new com.appnexus.opensdk.AdSize(728, 90)};
    /**
     * These lists are mutable, so a change made by one reader is seen by all.
     */
    public static ArrayList<com.appnexus.opensdk.AdSize> NEXUS_MAIN_INTERSTITIAL_SIZES = new ArrayList<>(Arrays.asList(
            new com.appnexus.opensdk.AdSize(300, 250), new com.appnexus.opensdk.AdSize(320, 480)));
    /**
     * The landscape list below holds the same sizes as this one with width and height swapped, for
     * example 320x480 here and 480x320 there.
     */
    public static ArrayList<com.appnexus.opensdk.AdSize> NEXUS_MAIN_INTERSTITIAL_SIZES_PORTRAIT = new ArrayList<>(Arrays.asList(
            new com.appnexus.opensdk.AdSize(320, 480), new com.appnexus.opensdk.AdSize(768, 1024)));
    public static ArrayList<com.appnexus.opensdk.AdSize> NEXUS_MAIN_INTERSTITIAL_SIZES_LANDSCAPE = new ArrayList<>(Arrays.asList(
            new com.appnexus.opensdk.AdSize(480, 320), new com.appnexus.opensdk.AdSize(1024, 768)));

    // Taboola
    public static String TABOOLA_PUBLISHER_ID = "YOUR_TABOOLA_PUBLISHER_ID";
    public static String TABOOLA_API_KEY = "YOUR_TABOOLA_API_KEY";
    /**
     * Containers of the article-detail recommendations, one per column.
     */
    public static int[] TABOOLA_COLUMNS_SMARTPHONE = {R.id.bottom_ad};

    // Runtime state
    public static boolean sAdsInDiaporama = true;
    /**
     * Starts empty and is a non-final field, so it can be replaced as well as filled.
     */
    public static List<AdSplashCampaign> sAdSplashCampaigns = new ArrayList<>();
    public static final List<AdDebugInfo> sDebugInfoList = new ArrayList<>();
    /**
     * Stays null until something assigns it.
     */
    public static String sTestKeyword;
    /**
     * Final reference to a map whose contents can still change at runtime.
     */
    public static final Map<String, String> sTestCampaignKeywords = new HashMap<>();
}
