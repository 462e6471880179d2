/*
 * Sets up three Criteo ad units and returns bid parameters for them. initialize must run before
 * getAdInfo. It stores the package name, then builds the units in a fixed order: interstitial,
 * 320x50 banner and 300x250 banner. Each unit takes its id from getId, and then the SDK is started
 * with all three. getAdInfo takes the same integer type, 0 to 2, and uses it as an index into that
 * list.
 */
package fr.fentefen.lefigarov3.utils

import android.app.Application
import android.content.Context

import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit

import fr.fentefen.lefigarov3.CommonsBase

object CriteoUtils {

    private const val PUBLISHER_ID = "YOUR_CRITEO_PUBLISHER_ID"
    /**
     * Holds the SDK instance from the last successful init; it stays null if the first init
     * throws.
     */
    private var criteo: Criteo? = null
    /**
     * The list position of each unit equals its type number, so the order of the adds in
     * initialize must match the column order in IDS and DEV_IDS.
     */
    private val adUnits = ArrayList<AdUnit>()
    private var appPackageName = ""
    /**
     * Maps a package name to two rows, phone first and tablet second. Each row holds interstitial,
     * banner and MPU ids in that order, so the column index is the ad type.
     */
    private val IDS = hashMapOf<String, Array<Array<String>>>().apply {
        put("fr.fentefen.lefigarov3", arrayOf(
                arrayOf("YOUR_NEWS_PHONE_INTERSTITIAL_AD_UNIT_ID", "YOUR_NEWS_PHONE_BANNER_AD_UNIT_ID", "YOUR_NEWS_PHONE_MPU_AD_UNIT_ID"),
                arrayOf("YOUR_NEWS_TABLET_INTERSTITIAL_AD_UNIT_ID", "YOUR_NEWS_TABLET_BANNER_AD_UNIT_ID", "YOUR_NEWS_TABLET_MPU_AD_UNIT_ID")))
        put("com.fenbelix.tvmag.fr", arrayOf(
                arrayOf("YOUR_TV_PHONE_INTERSTITIAL_AD_UNIT_ID", "YOUR_TV_PHONE_BANNER_AD_UNIT_ID", "YOUR_TV_PHONE_MPU_AD_UNIT_ID"),
                arrayOf("YOUR_TV_TABLET_INTERSTITIAL_AD_UNIT_ID", "YOUR_TV_TABLET_BANNER_AD_UNIT_ID", "YOUR_TV_TABLET_MPU_AD_UNIT_ID")))
        put("com.lefigaro.madamefigaro", arrayOf(
                arrayOf("YOUR_MAGAZINE_PHONE_INTERSTITIAL_AD_UNIT_ID", "YOUR_MAGAZINE_PHONE_BANNER_AD_UNIT_ID", "YOUR_MAGAZINE_PHONE_MPU_AD_UNIT_ID"),
                arrayOf("YOUR_MAGAZINE_TABLET_INTERSTITIAL_AD_UNIT_ID", "YOUR_MAGAZINE_TABLET_BANNER_AD_UNIT_ID", "YOUR_MAGAZINE_TABLET_MPU_AD_UNIT_ID")))
        put("com.sport24.android", arrayOf(
                arrayOf("YOUR_SPORT_PHONE_INTERSTITIAL_AD_UNIT_ID", "YOUR_SPORT_PHONE_BANNER_AD_UNIT_ID", "YOUR_SPORT_PHONE_MPU_AD_UNIT_ID"),
                arrayOf("YOUR_SPORT_TABLET_INTERSTITIAL_AD_UNIT_ID", "YOUR_SPORT_TABLET_BANNER_AD_UNIT_ID", "YOUR_SPORT_TABLET_MPU_AD_UNIT_ID")))
        put("com.fenbelix.figarogolf", arrayOf(
                arrayOf("YOUR_GOLF_PHONE_INTERSTITIAL_AD_UNIT_ID", "YOUR_GOLF_PHONE_BANNER_AD_UNIT_ID", "YOUR_GOLF_PHONE_MPU_AD_UNIT_ID"),
                arrayOf("YOUR_GOLF_TABLET_INTERSTITIAL_AD_UNIT_ID", "YOUR_GOLF_TABLET_BANNER_AD_UNIT_ID", "YOUR_GOLF_TABLET_MPU_AD_UNIT_ID")))
    }
    private val DEV_IDS = arrayOf("6yws53jyfjgoq1ghnuqb", "30s6zt3ayypfyemwjvmp", "30s6zt3ayypfyemwjvmp")
    /**
     * In dev builds, ids come from DEV_IDS by type alone, whatever the package or device.
     * Otherwise the row is picked by the tablet flag. For example, a tablet with type 2 gives
     * ids[1][2], the tablet MPU id.
     */
    private fun getId(type: Int): String =
            if (CommonsBase.IS_DEV)
                DEV_IDS[type]
            else {
                // Apps without their own entry use the main app's ad units
                val ids = IDS[appPackageName] ?: IDS["fr.fentefen.lefigarov3"]
                // The !! cannot fail here, because the fallback key is always present in IDS.
                if (CommonsBase.sIsTabletVersion) ids!![1][type]
                else ids!![0][type]
            }

    /**
     * Fills a fresh map with the bid key-values for the unit at index type. If initialize has not
     * run, adUnits is empty and the lookup throws IndexOutOfBoundsException.
     */
    fun getAdInfo(type: Int): Map<String, String> {
        return HashMap<String, String>().also { hm ->
            Criteo.getInstance().setBidsForAdUnit(hm, adUnits[type])
        }
    }

    fun initialize(context: Context) {
        // Clearing first means a repeated initialize rebuilds exactly three units instead of
        // appending, which would leave stale units at indexes 0 to 2.
        adUnits.clear()
        // This must be set before the getId calls below, since getId reads it to choose the
        // package row.
        appPackageName = context.packageName
        adUnits.add(InterstitialAdUnit(getId(0)))
        adUnits.add(BannerAdUnit(getId(1), AdSize(320, 50)))
        adUnits.add(BannerAdUnit(getId(2), AdSize(300, 250)))
        try {
            criteo = Criteo.Builder(context.applicationContext as Application, PUBLISHER_ID)
                    .adUnits(adUnits)
                    .init()
        } catch (e: CriteoInitException) {
            // A failed init is only logged, and criteo keeps its previous value; the units built
            // above stay in adUnits.
            e.printStackTrace()
        }
    }
}
