package tv.melsadex.adapter.admob

import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.mediation.MelsadexHelper

/**
 * Base of the AdMob adapters: tells the SDK which mediation the request comes from and finds the
 * publisher listener registered under a key.
 */
abstract class MelsadexContextAdapter {

    protected fun addingContextInfos(settings: MelsadexMediationSettings) {
        settings.adRequestSettings.addContextInfo(MEDIATION_KEY, MEDIATION_NAME)
    }

    protected fun setupPublisherListenerIfAvailable(listenerKey: String?): MelsadexAdapterListener? =
        if (listenerKey.isNullOrEmpty()) null else MelsadexHelper.getAdapterListener(listenerKey)

    companion object {
        private const val MEDIATION_KEY = "mediation"
        private const val MEDIATION_NAME = "admob"
    }
}
