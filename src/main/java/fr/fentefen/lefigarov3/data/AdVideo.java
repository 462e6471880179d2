/*
 * Plays one IMA video ad inside a caller-supplied ViewGroup and tells an AdVideoListener when the
 * content should resume. startVideo picks an ad tag, builds the SDK loader, registers listeners
 * and sends the request. The loaded-manager callback then stores the AdsManager and attaches this
 * object for events and errors, and LOADED starts playback. An error or CONTENT_RESUME_REQUESTED
 * calls adFinished. onStart and onStop let the host pause and resume a running ad.
 */
package fr.fentefen.lefigarov3.data;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.AdVideoListener;

public class AdVideo implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener{
    /**
     * mSdkFactory and mAdsLoader are created in startVideo; requestAds depends on both, so it runs
     * only after they are set.
     */
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    /**
     * Set only when the loader delivers a manager, and cleared after an error or
     * ALL_ADS_COMPLETED, which is why onStart and onStop check for null.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager mAdsManager;
    private ViewGroup mAdUiContainer;
    private AdVideoListener mAdVideoListener;
    /**
     * Chooses the pre-roll tag resources over the post-roll ones in startVideo.
     */
    private boolean mIsPreroll;

    public AdVideo(AdVideoListener adVideoListener, ViewGroup parent, boolean preroll){
        mAdUiContainer = parent;
        mAdVideoListener = adVideoListener;
        mIsPreroll = preroll;
    }

    /**
     * The result is not returned here. It arrives asynchronously through the AdsLoadedListener and
     * error listener that startVideo registers before calling this method.
     */
    private void requestAds(String adTagUrl) {

        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Releasing the manager turns later onStart and onStop calls into no-ops. The listener is
        // told the ad is done whether or not a manager existed, so content can continue.
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        if (mAdVideoListener != null)
            mAdVideoListener.adFinished();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Ads are ready to be played once LOADED is fired.
        switch (adEvent.getType()) {
            case LOADED:
                // mAdsManager is non-null here because this object only receives events through
                // the listener attached after onAdsManagerLoaded has stored the manager.
                mAdsManager.start();
                break;
            case CONTENT_RESUME_REQUESTED:
                // The SDK wants the app to resume its content.
                if (mAdVideoListener != null)
                    mAdVideoListener.adFinished();
                break;
            case ALL_ADS_COMPLETED:
                // All ads have finished playing, so the ads manager is released.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from the host lifecycle. It resumes a paused ad, and does nothing before a manager
     * exists or after it has been released.
     */
    public void onStart() {
        if (mAdsManager != null) {
            mAdsManager.resume();
        }
    }

    public void onStop() {
        if (mAdsManager != null) {
            mAdsManager.pause();
        }
    }

    public void startVideo(){
        String adTag = "";
        if (mAdUiContainer != null) {
            // Clears views left from any earlier ad before the container is reused.
            mAdUiContainer.removeAllViews();
            // DEBUG always selects the test tag. Otherwise pre-roll chooses ad_tag_url on phones
            // or ad_tag_url_tablet on tablets, and post-roll chooses ad_tag_post_url or
            // ad_tag_url_post_tablet. For example, a non-debug pre-roll on a tablet resolves to
            // ad_tag_url_tablet.
            adTag = mAdUiContainer.getResources().getString((CommonsBase.DEBUG) ? R.string.ad_tag_test_url :
                    (mIsPreroll) ? ((CommonsBase.sIsTabletVersion) ? R.string.ad_tag_url_tablet : R.string.ad_tag_url)
                            : ((CommonsBase.sIsTabletVersion) ? R.string.ad_tag_url_post_tablet : R.string.ad_tag_post_url));

            // Adds the stored consent value as the npa parameter after the chosen tag, so the ad
            // request carries the current consent setting.
            adTag += ("&npa=" + StatsManager.sAdConsentValue);
        }
        // Create an AdsLoader.
        mSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
        // Asks the SDK to present its ad UI in French.
        settings.setLanguage("fr");
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);
        mAdsLoader = mSdkFactory.createAdsLoader(mAdUiContainer.getContext(), settings, adDisplayContainer);

        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                // Attach event and error event listeners.
                mAdsManager.addAdErrorListener(AdVideo.this);
                mAdsManager.addAdEventListener(AdVideo.this);
                // init begins loading the ad; once ready, the manager fires LOADED to onAdEvent,
                // which starts playback.
                mAdsManager.init();
            }
        });

        // Request a video ad.
        requestAds(adTag);
    }



}
