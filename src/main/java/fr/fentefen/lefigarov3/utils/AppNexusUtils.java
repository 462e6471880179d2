/*
 * Static helpers around the AppNexus SDK build the keywords, GDPR consent settings and ad sizes
 * used to set up ad views, and record or show debug details about served ads. Size choice works
 * from shared size lists in AdsCommons: it picks the first entry that fits the screen, measured in
 * dp or in real pixels, and otherwise falls back to the last entry. Debug records go onto the
 * shared AdsCommons.sDebugInfoList with the newest first, while showDebugInfo shows one banner's
 * details in a dialog. The tablet flag in CommonsBase switches both the ad id prefix and the
 * interstitial size lists.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.helper.AppNexusAdDebugInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppNexusUtils extends UtilsBase {

    /**
     * Builds an HTML summary of the banner's placement, creative and auction ids, keywords and
     * sizes, then shows it in a dialog with copy and close buttons; a null banner does nothing.
     */
    public static void showDebugInfo(final BannerAdView banner)
    {
        if (banner != null) {
            String message = "<b>Placement Id: </b>" + banner.getInventoryCode();

            // Response info exists only once an ad has been served, so the creative and auction
            // lines are skipped before that.
            if (banner.getAdResponseInfo() != null) {
                message += "<br><b>CreativeId: </b>" + banner.getAdResponseInfo().getCreativeId();
                message += "<br><b>AuctionId: </b>" + banner.getAdResponseInfo().getAuctionId();
            }

            message += "<br><b>Keywords: </b>" + banner.getCustomKeywords().toString();

            message += "<br><b>AdSizes: </b>" + getAdSizesString(banner);

            // The copy button passes this markup string to the clipboard, tags included, not the
            // rendered text.
            final String finalInfo = message;

            AlertDialog dialog = new AlertDialog.Builder(banner.getContext())
                    .setTitle("Ad Debug Info")
                    .setMessage(Html.fromHtml(finalInfo))
                    .setPositiveButton("Copier", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    copyToClipboard(banner.getContext(), finalInfo);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    dialog.dismiss();
                                }
                            }
                    )
                    .show();

        }
    }

    /**
     * Joins each non-null size as width, "x", height and a trailing space, so 320x50 and 300x250
     * give "320x50 300x250 ". A null view, or one that is not a BannerAdView, yields an empty
     * string.
     */
    public static String getAdSizesString(AdView adView) {
        StringBuilder sb = new StringBuilder();
        if (adView != null && adView instanceof BannerAdView)
        {
            BannerAdView banner = (BannerAdView) adView;
            if (banner.getAdSizes() != null)
            {
                AdSize[] array = banner.getAdSizes();
                for (AdSize size : array) {
                    if (size != null)
                    {
                        sb.append(size.width());
                        sb.append("x");
                        sb.append(size.height());
                        sb.append(" ");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Records one ad call at the front of the shared debug list, with the response ids when
     * present, the keywords, the sizes and the load duration.
     */
    public static void addAdsDebugInfo(String adCallType, AdView adView, String status) {
        if (adView != null) {
            String creativeId = null;
            String auctionId = null;
            if (adView.getAdResponseInfo() != null) {
                auctionId = adView.getAdResponseInfo().getAuctionId();
                creativeId = adView.getAdResponseInfo().getCreativeId();
            }

            // Duration is the time since the millisecond stamp stored as text in the view's
            // time_tag, so a tag of 1000 read at 1250 gives 250. It stays 0 when the tag is
            // missing or does not parse, because the subtraction runs only after a successful
            // parse.
            long duration = 0;
            if (adView.getTag(R.id.time_tag) != null) {
                long startMillis = 0;
                try {
                    startMillis = Long.parseLong(adView.getTag(R.id.time_tag).toString());

                    long endMillis = System.currentTimeMillis();
                    duration = endMillis - startMillis;
                } catch (Exception ex) {}
            }

            AppNexusAdDebugInfo item = new AppNexusAdDebugInfo(System.currentTimeMillis(),
                    adView.getClass().getSimpleName(),
                    adCallType,
                    adView.getInventoryCode(),
                    creativeId,
                    auctionId,
                    status,
                    adView.getCustomKeywords().toString(),
                    getAdSizesString(adView),
                    duration
            );

            // The newest entry goes to index 0, and removing index 10 once the size passes 10
            // keeps only the ten latest calls, since each call adds one entry.
            AdsCommons.sDebugInfoList.add(0, item);
            // Remove last item if list is more than 10 items size
            if (AdsCommons.sDebugInfoList.size() > 10)
                AdsCommons.sDebugInfoList.remove(10);
        }
    }

    private static String getAdsPrefix() {
        return CommonsBase.sIsTabletVersion ? "tablette_android_" : "smartphone_android_";
    }

    /**
     * Joins the device-type prefix to the interstitial app id, taking the first map key when it
     * has a value and the second key otherwise.
     */
    public static String getMainInterstitialAdsId() {
        String appId = AdsCommons.sAppAdsMainInterstitialIds.get("com.lefigaro.recipe") != null ?
                AdsCommons.sAppAdsMainInterstitialIds.get("com.lefigaro.recipe") : AdsCommons.sAppAdsMainInterstitialIds.get("fr.fentefen.lefigarov3");

        return getAdsPrefix() + appId;
    }

    /**
     * Existing keywords are cleared first so repeated calls rebuild the set rather than pile up.
     * The type and mediation keywords depend on premium state, test is added only for a non-empty
     * test keyword, and appversion and pt6 are always sent.
     */
    public static void addCustomKeywords(AdView adView) {
        adView.clearCustomKeywords();
        if (isPremium())
        {
            adView.addCustomKeywords("type", "premium");
        }
        adView.addCustomKeywords("appversion", CommonsBase.VERSION_NAME);
        if (!AdsUtils.isPremiumAds())
        {
            adView.addCustomKeywords("mediation", "smart");
        }
        if (!TextUtils.isEmpty(AdsCommons.sTestKeyword)) {
            adView.addCustomKeywords("test", AdsCommons.sTestKeyword);
        }

        adView.addCustomKeywords("pt6", "0");
    }

    /**
     * Consent is marked required and both consent values are passed only when both are non-empty;
     * otherwise the SDK's stored GDPR settings are reset. If a setter throws, the required flag is
     * already set and the error is only printed.
     */
    public static void setConsent(Context context)
    {
        if (!TextUtils.isEmpty(CommonsBase.sPurposeConsent) &&
                !TextUtils.isEmpty(CommonsBase.sConsentString))
        {
            // Set if consentString is required
            ANGDPRSettings.setConsentRequired(context, true);

            // Set consentString
            try {
                ANGDPRSettings.setConsentString(context, CommonsBase.sConsentString);
                ANGDPRSettings.setPurposeConsents(context, CommonsBase.sPurposeConsent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ANGDPRSettings.reset(context);
        }
    }

    public static AdSize getBannerSize() {
        return new AdSize(320, 600);
    }

    public static ArrayList<AdSize> getBannerSizes(){
        return AdsCommons.NEXUS_BANNER_SIZES;
    }

    /**
     * Width divided by height as a float, so 300x250 gives 1.2.
     */
    public static float getBlockViewRatioTablet(AdSize adSize){
        return (float) adSize.width() / adSize.height();
    }

    /**
     * Returns the first tablet size whose width fits within margeScreen, so the array order sets
     * the priority, and falls back to the last entry when none fits. With widths ordered 728 then
     * 468, a value of 700 picks the 468 entry.
     */
    public static AdSize getBannerSizeTablet(float margeScreen){
        AdSize bestSize = AdsCommons.NEXUS_BANNER_TABLET_SIZES[AdsCommons.NEXUS_BANNER_TABLET_SIZES.length - 1];
        for (AdSize adSize : AdsCommons.NEXUS_BANNER_TABLET_SIZES) {
            if (adSize.width() <= margeScreen) {
                bestSize = adSize;
                break;
            }
        }
        return bestSize;
    }

    /**
     * Tablets get the list for the current orientation, trimmed by getTabletMainInterstitial,
     * while phones get the shared list unchanged.
     */
    public static ArrayList<AdSize> getMainInterstitialSize(Context context) {
        if (CommonsBase.sIsTabletVersion)
        {
            final boolean isLandscape = isLandscapeOrientation(context);

            ArrayList<AdSize> mainSize = isLandscape ? AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES_LANDSCAPE : AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES_PORTRAIT;

            return getTabletMainInterstitial(context, mainSize);
        }
        return AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES;
    }

    /**
     * When the first size fits the real screen the whole list is kept; otherwise a new list
     * without that first entry is returned, so a leading size that is too large is not requested.
     * Null lists and lists with a single entry come back as they are.
     */
    private static ArrayList<AdSize> getTabletMainInterstitial(Context context, ArrayList<AdSize> mainSize) {
        if (mainSize != null && mainSize.size() > 1) {
            if (isFittingRealFullSize(context, mainSize.get(0)))
                return mainSize;
            else {
                ArrayList<AdSize> sizes = new ArrayList<>();
                for (int i = 1; i < mainSize.size(); i++) {
                    sizes.add(mainSize.get(i));
                }
                return sizes;
            }
        }
        return mainSize;
    }

    /**
     * Makes the same orientation choice as getMainInterstitialSize but never drops the first
     * entry.
     */
    private static ArrayList<AdSize> getNexusBannerInterstitialSize(Context context) {
        if (CommonsBase.sIsTabletVersion)
        {
            final boolean isLandscape = isLandscapeOrientation(context);

            ArrayList<AdSize> mainSize = isLandscape ? AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES_LANDSCAPE : AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES_PORTRAIT;

            return mainSize;
        }
        return AdsCommons.NEXUS_MAIN_INTERSTITIAL_SIZES;
    }

    /**
     * Picks the first size that fits the available screen in dp and falls back to the last entry
     * of the list, which must therefore not be empty.
     */
    public static AdSize getBannerInterstitialSize(Context context) {
        final ArrayList<AdSize> mainSize = getNexusBannerInterstitialSize(context);
        AdSize bestSize = mainSize.get(mainSize.size() - 1);

        final int screenWidth = getScreenWidth(context);

        int screenHeight = getScreenHeight(context);
        // When hasKitKat() is true the status bar height is taken off, so the available height
        // leaves it out.
        if (hasKitKat())
            screenHeight -= getStatusBarHeight(context);

        // Converting to dp makes the screen comparable with AdSize dimensions, which
        // isFittingRealFullSize also treats as dp.
        float scaleX = UtilsBase.dpFromPx(context, screenWidth);
        float scaleY = dpFromPx(context, screenHeight);

        if (CommonsBase.DEBUG) {
            Log.d("Ad size", "interstitial banner size in dp availible" + scaleX + "x" + scaleY);
        }

        for (AdSize adSize : mainSize) {
            if (adSize.width() <= (scaleX) && adSize.height() <= (scaleY)) {
                bestSize = adSize;
                break;
            }
        }
        return bestSize;
    }

    /**
     * Converts the ad size from dp to pixels with the display density, so 768x1024 at density 2
     * gives 1536x2048. That is compared with the full physical display, status and navigation bars
     * included.
     */
    public static boolean isFittingRealFullSize(Context context, AdSize adSize){
        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.width(), context.getResources().getDisplayMetrics());
        int adHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height(), context.getResources().getDisplayMetrics());

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int realWidth = 0;
        int realHeight = 0;

        Display dispaly = wm.getDefaultDisplay();

        // includes window decorations (statusbar bar/menu bar)
        if (hasJellyBeanMR1()) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            dispaly.getRealMetrics(realMetrics);

            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        } else {
            // On older systems the raw size is read by reflection. If that fails both values stay
            // 0, so any ad of non-zero size is reported as not fitting.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                realWidth = (Integer) mGetRawW.invoke(dispaly);
                realHeight = (Integer) mGetRawH.invoke(dispaly);
            } catch (Exception e) {}
        }

        // True only when both dimensions fit, and a size exactly equal to the display counts as
        // fitting.
        return !(realWidth < adWidthPx || realHeight < adHeightPx);
    }
}
