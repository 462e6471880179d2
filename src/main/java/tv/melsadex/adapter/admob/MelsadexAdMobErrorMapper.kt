package tv.melsadex.adapter.admob

import com.google.android.gms.ads.AdRequest

/**
 * The SDK reports failures as text: this picks the AdMob error code the text describes.
 */
object MelsadexAdMobErrorMapper {

    fun getAdMobErrorCode(message: String): Int {
        val text = message.lowercase()
        return when {
            "no fill" in text || "no ad" in text -> AdRequest.ERROR_CODE_NO_FILL
            "network" in text || "timeout" in text || "connection" in text -> AdRequest.ERROR_CODE_NETWORK_ERROR
            "invalid" in text || "pid" in text -> AdRequest.ERROR_CODE_INVALID_REQUEST
            else -> AdRequest.ERROR_CODE_INTERNAL_ERROR
        }
    }
}
