/*
 * Adapts an AdMob custom native event request to a Melsadex native placement. requestNativeAd
 * stores the context, listener and request, parses the server parameter as a numeric placement id,
 * and builds settings from the extras or from defaults. After checking that a unified native ad
 * was asked for, it creates the placement and requests an ad with this object as the SDK listener.
 * A received ad goes to MelsadexNativeAdMapper, whose success or failure callback reports to
 * AdMob. SDK failures are turned into AdMob codes from their text.
 */
package tv.melsadex.adapter.admob.nativead

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

import tv.melsadex.adapter.admob.MelsadexAdMobErrorMapper
import tv.melsadex.adapter.admob.MelsadexContextAdapter
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.NativeAd
import tv.melsadex.sdk.NativeAdListener
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.MelsadexSDK
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.utils.logger.MelsadexLog
import tv.melsadex.sdk.utils.sumologger.SumoLogger

/**
 * Bridges an AdMob custom native event to a Melsadex native placement. Every outcome, from bad input
 * to mapping, ends in one callback on customEventNativeListener.
 */
class MelsadexNativeAdapter : MelsadexContextAdapter(), CustomEventNative, NativeAdListener, MelsadexNativeAdMapper.NativeAdMapperListener {
    /**
     * Assigned only in requestNativeAd and read again in onAdReceived, so a callback that arrives
     * before requestNativeAd would throw on these lateinit fields.
     */
    private lateinit var context : Context
    private lateinit var customEventNativeListener: CustomEventNativeListener
    private var nativeAd : NativeAd? = null
    private lateinit var nativeMediationAdRequest: NativeMediationAdRequest
    private var publisherListener: MelsadexAdapterListener? = null
    private var trackerView: AdOpportunityTrackerView? = null

    /**
     * The view is forwarded only if a publisher listener was already set up by requestNativeAd; it
     * is stored here either way.
     */
    override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
        this.trackerView = trackerView
        publisherListener?.adOpportunityTrackerView(trackerView)
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    /**
     * The ad is kept so that onDestroy can clean it. The mapper is not stored: it reports back
     * through onMappingSuccess or onMappingFailed on this object.
     */
    override fun onAdReceived(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        val nativeAdRequestOptions = nativeMediationAdRequest.nativeAdRequestOptions
        MelsadexNativeAdMapper(context, nativeAd, nativeAdRequestOptions, this)
    }

    /**
     * Clearing the reference means a second call finds null and skips clean.
     */
    override fun onDestroy() {
        this.nativeAd?.clean()
        this.nativeAd = null
    }

    override fun requestNativeAd(
        context: Context, customEventNativeListener: CustomEventNativeListener,
        serverParameter: String?, nativeMediationAdRequest: NativeMediationAdRequest,
        customEventExtras: Bundle?
    ) {
        this.context = context
        this.nativeMediationAdRequest = nativeMediationAdRequest
        this.customEventNativeListener = customEventNativeListener
        // A null parameter fails at !! and text such as "12ab" fails in parseInt; both exceptions
        // end here as an invalid-request error, and nothing is requested.
        var pid = 0
        try {
           pid = Integer.parseInt(serverParameter!!)
        } catch (exception: Exception) {
            customEventNativeListener.onAdFailedToLoad(
                AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "PID is null. aborted.",
                    TAG
                )
            )
            return
        }

        // Missing extras fall back to default settings, and the fallback is also logged and
        // reported through SumoLogger.
        val melsadexMediationSettings = if (customEventExtras != null) {
            MelsadexMediationSettings.fromBundle(customEventExtras)
        } else {
            MelsadexLog.e(TAG, "No Settings were found, using default")
            SumoLogger.getLatestInstance()?.sendError(TAG+".requestNativeAd", "Admob no publisher settings found")
            MelsadexMediationSettings()
        }

        // This check runs after the settings are built, so the missing-extras logging above
        // happens even for a request that is rejected here.
        if (!nativeMediationAdRequest.isUnifiedNativeAdRequested) {
            customEventNativeListener.onAdFailedToLoad(
                AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Request is not a native one",
                    TAG
                )
            )
            return
        }
        // Context information is added before the placement is created, and the publisher listener
        // is looked up by the key from the request settings.
        melsadexMediationSettings.let {
            addingContextInfos(it)
            publisherListener = setupPublisherListenerIfAvailable(it.adRequestSettings.getListenerKey())
        }
        MelsadexSDK.createNativePlacement(
            context,
            pid,
            melsadexMediationSettings.adPlacementSettings
        )
            .requestAd(melsadexMediationSettings.adRequestSettings, this)
    }

    override fun onAdError(code: Int, description: String) {
        // The AdMob code is derived from the description text. The Melsadex code is dropped.
        customEventNativeListener.onAdFailedToLoad(
            AdError(MelsadexAdMobErrorMapper.getAdMobErrorCode(description),
                description,
                TAG
            )
        )
    }

    /**
     * Uses the same text-based code lookup as onAdError.
     */
    override fun onFailToReceiveAd(failReason: String) {
        customEventNativeListener.onAdFailedToLoad(
            AdError(MelsadexAdMobErrorMapper.getAdMobErrorCode(failReason),
                failReason,
                TAG
            )
        )
    }

    override fun onMappingSuccess(adMapper: MelsadexNativeAdMapper) {
        customEventNativeListener.onAdLoaded(adMapper)
    }

    /**
     * A null message is replaced by the fixed text "Mapping failed", which is used both for the
     * code lookup and as the description.
     */
    override fun onMappingFailed(message: String?) {
        if (message != null) {
            customEventNativeListener.onAdFailedToLoad(
                AdError(MelsadexAdMobErrorMapper.getAdMobErrorCode(message),
                    message,
                    TAG
                )
            )
        } else {
            customEventNativeListener.onAdFailedToLoad(
                AdError(MelsadexAdMobErrorMapper.getAdMobErrorCode("Mapping failed"),
                    "Mapping failed",
                    TAG
                )
            )
        }
    }

    companion object {
        const val TAG = "MelsadexNativeAdapter"
    }
}
