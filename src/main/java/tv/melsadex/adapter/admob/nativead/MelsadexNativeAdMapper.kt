package tv.melsadex.adapter.admob.nativead

import android.content.Context

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAdOptions

import tv.melsadex.sdk.NativeAd

/**
 * Copies the assets of a Melsadex native ad onto an AdMob native ad, then reports the result to the
 * listener: an ad without a title cannot be shown and fails.
 */
class MelsadexNativeAdMapper(
    context: Context,
    nativeAd: NativeAd,
    nativeAdOptions: NativeAdOptions?,
    listener: NativeAdMapperListener
) : UnifiedNativeAdMapper() {

    interface NativeAdMapperListener {
        fun onMappingSuccess(adMapper: MelsadexNativeAdMapper)
        fun onMappingFailed(message: String?)
    }

    init {
        val title = nativeAd.title
        if (title.isNullOrEmpty()) {
            listener.onMappingFailed("Native ad has no title")
        } else {
            setHeadline(title)
            setBody(nativeAd.body)
            setCallToAction(nativeAd.callToAction)
            listener.onMappingSuccess(this)
        }
    }
}
