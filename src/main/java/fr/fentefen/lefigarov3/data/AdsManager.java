/*
 * initializeAndLoadAd first checks whether an ad may be shown, then builds one AdManagerAdRequest
 * with custom keywords, the content URL and audience targeting, and then branches on adType. A
 * value of 0 goes through an AdLoader for the custom format and hands the result to
 * PleiadsAdListener. Any other value creates an AdManagerAdView, adds it to the container, gives
 * it to the LifecycleAdHandler and loads it. BannerHostListener hears of failures in the early
 * checks and the banner path, but not in the custom-format path.
 */
package fr.fentefen.lefigarov3.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.helpers.BannerHostListener;
import fr.fentefen.lefigarov3.utils.AdsUtils;

import java.util.Map;

/**
 * Loads the Ad Manager ads placed in lists and articles: a banner for ad types 1 (tablet) and 2
 * (phone), a Pleiads custom native ad for type 0 (ad pages between articles).
 */
public final class AdsManager {

    private static final String PLEIADS_CUSTOM_FORMAT_ID = "YOUR_PLEIADS_CUSTOM_FORMAT_ID";

    private AdsManager() {
    }

    /**
     * @param adPosition index of the slot in the ad size tables of AdsCommons
     */
    public static void initializeAndLoadAd(Context context, View container, final String adUnitId, int adType,
                                           Article article, String contentUrl, final BannerHostListener listener,
                                           LifecycleAdHandler handler, final PleiadsAdListener pleiadsListener,
                                           int adPosition) {
        // Returns before any request when an input is missing, ads are disabled or the article
        // forbids ads, and tells the host through adFailed. A null article is allowed and skips
        // the article check.
        if (context == null || container == null || TextUtils.isEmpty(adUnitId) || !AdsUtils.canShowAds()
                || (article != null && !article.canDisplayAds())) {
            if (listener != null) {
                listener.adFailed();
            }
            return;
        }
        // Taken before the request is built, so each debug entry covers the time from this call to
        // the load or failure.
        final long startTimestamp = System.currentTimeMillis();
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        AdsUtils.addCustomKeywords(builder, null);
        if (!TextUtils.isEmpty(contentUrl)) {
            builder.setContentUrl(contentUrl);
        }
        // Audience targeting comes only from the banner host. With no listener, or a null map, the
        // request goes out without it.
        Map<String, String> audience = listener != null ? listener.getOnePlusXAudience() : null;
        if (audience != null) {
            for (Map.Entry<String, String> entry : audience.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        // The one built request serves both branches, and the callbacks capture it for their debug
        // entries.
        final AdManagerAdRequest request = builder.build();

        if (adType == 0) {
            AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                    .forCustomFormatAd(PLEIADS_CUSTOM_FORMAT_ID, ad -> {
                        if (pleiadsListener != null) {
                            // The "pleiads_id" text becomes a String, or null when the ad lacks
                            // it, and is passed along with the ad itself. The null third argument
                            // of forCustomFormatAd means no click listener.
                            CharSequence pleiadsId = ad.getText("pleiads_id");
                            pleiadsListener.gotPleiads(pleiadsId != null ? pleiadsId.toString() : null, ad);
                        }
                    }, null)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // This failure is only logged; neither listener hears about it.
                            AdsUtils.addAdsDebugInfo("pleiads - onAdFailedToLoad", null, null, null, request,
                                    loadAdError.toString(), adUnitId, startTimestamp, null);
                        }
                    })
                    .build();
            adLoader.loadAd(request);
            // Returning here stops the banner code below from also running for type 0.
            return;
        }

        View bannerView = container.findViewById(R.id.combined_ads_banner);
        // The banner goes into the combined_ads_banner child when that child is a ViewGroup, and
        // otherwise into the container if it is one. A plain View container without that child
        // gives null and fails early.
        ViewGroup bannerContainer = bannerView instanceof ViewGroup ? (ViewGroup) bannerView
                : container instanceof ViewGroup ? (ViewGroup) container : null;
        if (bannerContainer == null) {
            if (listener != null) {
                listener.adFailed();
            }
            return;
        }
        AdSize secondSize = AdsUtils.getPrebidSecondAdSize(adPosition);
        // Sizes come from adPosition. When no second size exists the view accepts only one size;
        // otherwise it accepts both, and Ad Manager may serve either.
        final AdSize[] adSizes = secondSize != null
                ? new AdSize[]{AdsUtils.getPrebidAdSize(adPosition), secondSize}
                : new AdSize[]{AdsUtils.getPrebidAdSize(adPosition)};
        final AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSizes);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Success is only logged and is not reported to BannerHostListener.
                AdsUtils.addAdsDebugInfo("banner - onAdLoaded", adView, null, null, request, null, adUnitId,
                        startTimestamp, adSizes);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                AdsUtils.addAdsDebugInfo("banner - onAdFailedToLoad", adView, null, null, request,
                        loadAdError.toString(), adUnitId, startTimestamp, adSizes);
                if (listener != null) {
                    listener.adFailed();
                }
            }
        });
        // The view is attached before loading, so the creative shows in place once it arrives.
        bannerContainer.addView(adView);
        if (handler != null) {
            // The view goes to the handler only when one is given; with null it is loaded
            // untracked.
            handler.add(adView);
        }
        adView.loadAd(request);
    }
}
