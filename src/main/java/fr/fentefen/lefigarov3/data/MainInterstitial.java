/*
 * Loads and shows a full-screen interstitial for an Activity as soon as it is built, if ads are
 * allowed and consent permits. By default it fetches Prebid demand, adds the returned keywords to
 * a Google Ad Manager request and loads an interstitial from it. If that load fails it falls back
 * to AppNexus, which is also used directly when StatsManager.sForceUseAppNexus is set. The host
 * must call onStart and onStop, because the running flag gates both the GAM request and the
 * showing of a loaded ad. A shown ad decrements the shared stopped-activities counter, notifies a
 * MainInterstitialHost and sets Crashlytics keys.
 */
package fr.fentefen.lefigarov3.data;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.MainInterstitialHost;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.AppNexusUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.BannerAdUnit;

public class MainInterstitial {

    private InterstitialAdView mAdView;
    private AdManagerInterstitialAd mGAMAdView;
    /**
     * Starts false and is changed only by onStart and onStop; if onStart is never called, no ad is
     * shown and the GAM request is never sent.
     */
    private boolean mIsActivityRunning;
    private Activity mActivity;

    public MainInterstitial(Activity activity) {
        mActivity = activity;
        // The request starts at once, so an ad that finishes loading before the host calls onStart
        // is logged as not shown and is not kept for later.
        requestAd();
    }

    private void requestAd() {
        if (!AdsUtils.canShowAds() || !AdsUtils.canShowAdsBasedOnConsent()) {
            return;
        }
        if (StatsManager.sForceUseAppNexus) {
            requestAppNexus();
        } else {
            requestGAM();
        }
    }

    private void requestAppNexus() {
        mAdView = new InterstitialAdView(mActivity);
        mAdView.setLoadsInBackground(false);
        mAdView.setInventoryCodeAndMemberID(3273, AppNexusUtils.getMainInterstitialAdsId());
        mAdView.setCloseButtonDelay(0);
        mAdView.setDismissOnClick(true);
        mAdView.setAdListener(new com.appnexus.opensdk.AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                // Both conditions are checked again at load time, since ads may be disabled or the
                // activity stopped while the request was in flight.
                if (AdsUtils.canShowAds() && mIsActivityRunning) {
                    AppNexusUtils.addAdsDebugInfo("onAdLoaded", mAdView, null);
                    // This decrement happens once per shown interstitial on both the AppNexus and
                    // the GAM path, and always before show() is called.
                    CommonsBase.sStoppedActivitiesCounter--;
                    if (mActivity instanceof MainInterstitialHost) {
                        ((MainInterstitialHost) mActivity).interstitialDisplayed();
                    }
                    FirebaseCrashlytics.getInstance().setCustomKey("interstitial", adView.getCreativeId());
                    FirebaseCrashlytics.getInstance().setCustomKey("interstitial_timestamp", System.currentTimeMillis());
                    ((InterstitialAdView) adView).show();
                } else {
                    AppNexusUtils.addAdsDebugInfo("onAdLoaded-not shown", mAdView, null);
                }
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                // Debug info is logged for every failure, but the stat and the host's
                // interstitialFailed call happen only when both the view and the result code are
                // non-null.
                AppNexusUtils.addAdsDebugInfo("onAdRequestFailed", mAdView, resultCode != null ? resultCode.getMessage() : null);
                if (adView != null && resultCode != null) {
                    if (adView.getContext() != null && adView.getContext().getApplicationContext() != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_provider", "AppNexus");
                        map.put("placement_id", adView.getPlacementID());
                        map.put("ad_error_code", resultCode.getMessage());
                        // Event code 6 is the same one the GAM path reports for its load failures;
                        // clicks below use 4.
                        StatsManager.handleStat(adView.getContext(), 6, map);
                    }
                    if (mActivity instanceof MainInterstitialHost) {
                        ((MainInterstitialHost) mActivity).interstitialFailed();
                    }
                }
            }

            @Override
            public void onAdExpanded(AdView adView) {

            }

            @Override
            public void onAdCollapsed(AdView adView) {

            }

            @Override
            public void onAdClicked(AdView adView) {
                if (adView != null && adView.getContext() != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("ad_provider", "AppNexus");
                    map.put("ad_type", adView.getPlacementID());
                    StatsManager.handleStat(adView.getContext(), 4, map);
                }
            }

            @Override
            public void onAdClicked(AdView adView, String s) {

            }

            @Override
            public void onLazyAdLoaded(AdView adView) {

            }

            @Override
            public void onAdImpression(AdView adView) {
            }

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                AppNexusUtils.addAdsDebugInfo("onAdLoaded-native", mAdView, null);
            }
        });
        // Loading begins only if showAppNexusAd's ad and network checks pass; otherwise no
        // listener callback fires and the host is never told anything.
        showAppNexusAd();
    }

    private void requestGAM() {
        long timeStamp = System.currentTimeMillis();
        AdSize size = AdsUtils.getPrebidAdSize(0);
        AdSize sizeSec = AdsUtils.getPrebidSecondAdSize(0);
        BannerAdUnit adUnit = new BannerAdUnit(AdsCommons.MAIN_INTERSTITIAL_PREBID_PLACEMENT_ID[UtilsBase.getTabletIndex()], size.getWidth(), size.getHeight());
        adUnit.setPbAdSlot(AdsCommons.MAIN_INTERSTITIAL_PREBID_PLACEMENT[UtilsBase.getTabletIndex()]);
        // At Integer.MAX_VALUE milliseconds, about 24.8 days, the auto-refresh never realistically
        // repeats, so demand is fetched once for this interstitial.
        adUnit.setAutoRefreshPeriodMillis(Integer.MAX_VALUE);
        if (sizeSec != null)
            adUnit.addAdditionalSize(sizeSec.getWidth(), sizeSec.getHeight());
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        AdsUtils.addCustomKeywords(builder, adUnit);

        // The result code is ignored, so the GAM request goes out whether or not bids came back;
        // if the activity is stopped at this point, nothing is requested and there is no fallback.
        adUnit.fetchDemand((resultCode, map) -> {
            if (mIsActivityRunning)
                requestInterstitial(builder, timeStamp, map);
        });
    }

    private void requestInterstitial(AdManagerAdRequest.Builder builder, long timeStamp, Map<String, String> map) {
        // Each Prebid targeting pair becomes a custom keyword; a null map just sends the request
        // without them.
        if (map != null) {
            for (String key: map.keySet()) {
                AdsUtils.addCustomKeyword(builder, null, key, map.get(key));
            }
        }
        AdManagerAdRequest request = builder.build();
        String unitID = AdsUtils.getMainInterstitialAdsId();

        AdManagerInterstitialAd.load(mActivity, unitID, request,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        // A null activity means nothing can be shown, so the loaded ad is dropped
                        // without logging.
                        if (mActivity == null)
                            return;
                        if (AdsUtils.canShowAds() && mIsActivityRunning) {
                            mGAMAdView = interstitialAd;
                            AdsUtils.addAdsDebugInfo("main interstitial onAdLoaded", null, mGAMAdView, null, request, null, unitID, timeStamp, null);
                            CommonsBase.sStoppedActivitiesCounter--;
                            if (mActivity instanceof MainInterstitialHost) {
                                ((MainInterstitialHost) mActivity).interstitialDisplayed();
                            }
                            FirebaseCrashlytics.getInstance().setCustomKey("interstitial", AdsUtils.getMainInterstitialAdsId());
                            FirebaseCrashlytics.getInstance().setCustomKey("interstitial_timestamp", System.currentTimeMillis());
                            mGAMAdView.show(mActivity);
                        } else {
                            AdsUtils.addAdsDebugInfo("main interstitial onAdLoaded-not shown", null, mGAMAdView, null, request, null, unitID, timeStamp, null);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure the stat is recorded and AppNexus is tried next, which builds
                        // a fresh InterstitialAdView; both steps need a non-null activity.
                        mGAMAdView = null;
                        AdsUtils.addAdsDebugInfo("main interstitial onAdFailedToLoad", null, null, null, request, null, unitID, timeStamp, null);
                        if (mActivity != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("ad_provider", "Google");
                            map.put("placement_id", AdsUtils.getMainInterstitialAdsId());
                            map.put("ad_error_code", loadAdError.toString());
                            StatsManager.handleStat(mActivity, 6, map);
                            // The running flag is not checked here; the AppNexus listener checks
                            // it when the ad loads.
                            requestAppNexus();
                        }
                    }
                });
    }

    private void showAppNexusAd() {
        // mAdView must already be set, which requestAppNexus does just before calling this.
        if (AdsUtils.canShowAds() && UtilsBase.isNetworkAvailable(mAdView.getContext())) {
            mAdView.setAllowedSizes(AppNexusUtils.getMainInterstitialSize(mAdView.getContext()));
            AppNexusUtils.addCustomKeywords(mAdView);
            // The timestamp is set right before loadAd, so it marks when the request began.
            mAdView.setTag(R.id.time_tag, System.currentTimeMillis());
            mAdView.loadAd();
        }
    }

    /**
     * Only the AppNexus view is destroyed here; any exception from destroy is swallowed so the
     * host's teardown continues.
     */
    public void onDestroy() {
        if (mAdView != null) {
            try {
                mAdView.destroy();
            } catch (Exception ignored) {
            }
        }
    }

    public void onStart() {
        mIsActivityRunning = true;
    }

    public void onStop() {
        mIsActivityRunning = false;
    }
}
