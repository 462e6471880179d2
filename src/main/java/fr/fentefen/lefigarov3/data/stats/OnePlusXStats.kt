/*
 * Drives the Ope audience SDK. It starts or disables the SDK according to CommonsBase.ADS_ENABLED,
 * sets user-level custom properties, tracks page views and fetches audience segments for a URL.
 * initialization must run first, because it sets isInitialized, which the other SDK-facing methods
 * check along with ADS_ENABLED. setGlobalProperties fills FULL_DOMAIN, which sendStat uses as its
 * default domain, so page views sent before it carry an empty domain. Fetched audiences are
 * converted to targeting keywords, cached in lastPayload and handed to the banner listener.
 */
package fr.fentefen.lefigarov3.data.stats

import android.content.Context

import com.obverel.mobile.android.Ope
import com.obverel.mobile.android.internal.audiences.AudiencesListener
import com.obverel.mobile.android.internal.model.QueueDispatchConfig
import com.obverel.mobile.android.public_.OpeKey
import com.obverel.mobile.android.public_.RemoteConfigDefaults

import fr.fentefen.base.R
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener
import fr.fentefen.lefigarov3.utils.UtilsBase

import java.util.HashMap

object OnePlusXStats {

    /**
     * Holds the last non-empty converted payload. A fetch that yields nothing usable leaves it
     * unchanged, and it stays null until the first such fetch.
     */
    var lastPayload: Map<String, String>? = null

    /**
     * Set only by initialization. It gates fetchAudience, sendStat and setGlobalProperties.
     */
    private var isInitialized = false

    /**
     * These are the keys in the SDK's audience map that convertPayload recognises; each is renamed
     * to the matching keyword constant below.
     */
    private const val AUDIENCE_CODE = "s"
    private const val TOPIC_CODE = "t"

    private const val AUDIENCE_KEYWORD = "1plusX"
    private const val TOPIC_KEYWORD = "ctx1plusx"

    const val URL_CLEANED = "page_attr_url_cleaned"
    const val DOMAIN = "page_attr_domain"
    const val TITLE = "page_attr_page_title"
    const val LEVEL_1 = "page_attr_level1"
    const val LEVEL_2 = "page_attr_level2"
    const val LEVEL_3 = "page_attr_level3"
    const val AUTHOR = "page_attr_author"
    const val PRICE = "page_attr_montant"
    const val SUBSCRIPTION_TYPE = "page_attr_subscriptioncontenttype"
    const val ARTICLE_ID = "page_attr_articleid"
    const val CATEGORY = "page_attr_pagecategory"
    const val SUBSCRIPTION_STATE = "page_attr_subscriptioncontentstate"

    const val TAG_1 = "page_attr_tagname1"
    const val TAG_2 = "page_attr_tagname2"
    const val TAG_3 = "page_attr_tagname3"

    /**
     * Both values are filled by setGlobalProperties and stay empty until it runs.
     */
    var APP_NAME = ""
    var FULL_DOMAIN = ""

    /**
     * Keeps only entries under "s" or "t" whose value is a List, joining each list with commas.
     * Other keys and non-list values are dropped, and null input gives an empty map. For example,
     * {"s": [12, 34], "x": [5]} becomes {"1plusX": "12,34"}.
     */
    internal fun convertPayload(audiences: Map<String, Any>?): Map<String, String> {
        val identifiers = mutableMapOf<String, String>()
        audiences?.let {
            for (key in audiences.keys) {
                if (audiences[key] != null && audiences[key] is List<*>) {
                    val audience = (audiences[key] as List<*>).joinToString(separator = ",")
                    if (key == AUDIENCE_CODE) {
                        identifiers[AUDIENCE_KEYWORD] = audience
                    } else if (key == TOPIC_CODE) {
                        identifiers[TOPIC_KEYWORD] = audience
                    }
                }
            }
        }
        return identifiers
    }

    fun fetchAudience(url: String, bannerHostListener: OnePlusXHostListener?) {
        try {
            if (CommonsBase.ADS_ENABLED && isInitialized) {
                // The listener runs later. bannerHostListener receives the converted map even when
                // it is empty; only lastPayload skips empty results.
                Ope.fetchAudiences(url, object : AudiencesListener {
                    override fun onSuccess(audiences: Map<String, Any>?) {
                        audiences?.let {
                            val identifiers = convertPayload(audiences)
                            // Keep the previous payload when nothing usable came back
                            lastPayload = if (identifiers.isNotEmpty()) convertPayload(audiences) else lastPayload
                            bannerHostListener?.setOnePlusXAudience(identifiers)
                        }
                    }

                    override fun onError(error: Throwable) {}
                })
            }
        } catch (ex: Exception) {
            // OnePlusX fails silently
        }
    }

    fun initialization(context: Context) {
        try {
            if (CommonsBase.ADS_ENABLED) {
                val config = QueueDispatchConfig(2L, 5L)
                Ope.start(
                    context,
                    "YOUR_OPE_APP_NAME",
                    false,
                    RemoteConfigDefaults("tcf2", queueDispatchConfig = config),
                    false
                )
                isInitialized = true
            } else {
                // With ads turned off, the SDK is disabled and the flag is cleared, so later calls
                // do nothing.
                Ope.disable()
                isInitialized = false
            }
        } catch (ex: Exception) {
            // OnePlusX fails silently
        }
    }

    fun sendStat(eventName: String, arguments: HashMap<String, Any?>) {
        try {
            if (CommonsBase.ADS_ENABLED && isInitialized) {
                // This mutates the caller's map: a missing domain and a missing cleaned URL are
                // filled in before tracking. The domain falls back to FULL_DOMAIN, which is empty
                // until setGlobalProperties runs.
                if (arguments[DOMAIN] == null)
                    arguments[DOMAIN] = FULL_DOMAIN

                val contextData = HashMap<OpeKey, String>()
                if (arguments[URL_CLEANED] == null)
                    arguments[URL_CLEANED] = UtilsBase.getOnePlusXDefaultUrl()

                // The item URI is set only if a cleaned URL is present after the fallback lookup.
                if (arguments[URL_CLEANED] != null)
                    contextData[OpeKey.ITEM_URI] = arguments[URL_CLEANED].toString()

                Ope.trackPageView("default", contextData, arguments, false)
            }
        } catch (ex: Exception) {
            // OnePlusX fails silently
        }
    }

    fun setGlobalProperties(context: Context) {
        try {
            if (CommonsBase.ADS_ENABLED && isInitialized) {
                // Properties are cleared first so values from a previous user do not linger. The
                // branch below then logs in with the user's id, or logs out, and sets visitor id,
                // status and state to match.
                Ope.clearAllCustomProperties()

                CommonsBase.sUser?.let {
                    Ope.login(it.id, "visitor-id")
                    Ope.setCustomProperty("page_attr_visitor_id", CommonsBase.sUser!!.id)
                    Ope.setCustomProperty("page_attr_userstatus",
                        if (CommonsBase.sUser!!.isPremium) "abonne" else "inscrit")
                    Ope.setCustomProperty("page_attr_userstate", "connecte\u0301")
                } ?: run {
                    Ope.logout()
                    Ope.setCustomProperty("page_attr_visitor_id", null)
                    // Without a signed-in user, the device-level premium state decides the status:
                    // premium gives "inconnu", otherwise "anonyme".
                    Ope.setCustomProperty("page_attr_userstatus", if (UtilsBase.isPremium()) "inconnu" else "anonyme")
                    Ope.setCustomProperty("page_attr_userstate", "non-connecte\u0301")
                }

                Ope.setCustomProperty("page_attr_subscription", FirebaseStats.SUBSCRIPTION_STATUS)

                APP_NAME = context.getString(R.string.main_app_title)

                // FULL_DOMAIN is reassigned on every enabled call and feeds both the property
                // below and sendStat's default domain.
                if (CommonsBase.IS_MADAME_BUILD) {
                    FULL_DOMAIN = "magazine.news.example"
                } else {
                    FULL_DOMAIN = "news.example"
                }

                Ope.setCustomProperty("page_attr_full_domain", FULL_DOMAIN)
            }
        } catch (ex: Exception) {
            // OnePlusX fails silently
        }
    }
}
