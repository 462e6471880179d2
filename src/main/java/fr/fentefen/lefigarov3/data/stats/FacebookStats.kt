/*
 * Sends Facebook app events for article views, comment views, subscription views and subscriptions
 * through one shared AppEventsLogger. initialize must run first to create the logger. Until then,
 * and whenever CommonsBase.IS_NEMO_BUILD or StatsManager.sCanUseFacebook is false, logEvent drops
 * the event. Each public method builds a Bundle of parameters, deriving reader and content status
 * from CommonsBase.sUser and UtilsBase.isPremium, then passes it to logEvent. Subscription events
 * share their parameters through getSubscriptionBundle.
 */
package fr.fentefen.lefigarov3.data.stats

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.utils.UtilsBase

object FacebookStats {

    /**
     * Null until initialize is called, so events logged before that are lost without error.
     */
    var logger: AppEventsLogger? = null

    fun initialize(context: Context) {
        logger = AppEventsLogger.newLogger(context)
    }

    private fun logEvent(event: String, params: Bundle) {
        if (CommonsBase.IS_NEMO_BUILD && StatsManager.sCanUseFacebook) {
            logger?.logEvent(event, params)
        }
    }

    fun logSubscription(subscriptionId: String) {
        logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, getSubscriptionBundle(subscriptionId))
    }

    fun logArticleView(article: Article) {
        val params = Bundle()

        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, article.id)
        params.putString("fb_product_category", article.type.name)
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, article.shareTitle)
        params.putString("level1", article.mainLabel)
        params.putString("level2", article.label)

        // With no signed-in user, the device-level UtilsBase.isPremium picks between the two
        // anonymous values. For example, no user but premium gives "anonymous_sub". With a user,
        // the user's own isPremium flag decides.
        val user = CommonsBase.sUser
        if (user == null) {
            if (UtilsBase.isPremium())
                params.putString("StatusFB", "anonymous_sub")
            else
                params.putString("StatusFB", "anonymous")

        } else {

            if (user.isPremium)
                params.putString("StatusFB", "abonne")
            else
                params.putString("StatusFB", "inscrit")
        }

        // The tier combines the article's premium flag with the device-level premium state. A
        // premium article read on a premium device gives "payant-ouvert". A premium article on a
        // device without premium gives "payant-ferme". Any non-premium article gives "gratuit".
        if (article.isPremium()) {
            if (UtilsBase.isPremium())
                params.putString("content_tier", "payant-ouvert")
            else
                params.putString("content_tier", "payant-ferme")
        }
        else
            params.putString("content_tier", "gratuit")

        logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params)
    }

    fun logCommentView(article: Article) {
        val params = Bundle()
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, article.id)
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, article.shareTitle)
        logEvent("Comment", params)
    }

    fun logViewSubscription(subscriptionId: String) {
        logEvent("ViewSubscription", getSubscriptionBundle(subscriptionId))
    }

    private fun getSubscriptionBundle(subscriptionId: String): Bundle {
        val params = Bundle()
        params.putString("fb_product_category", "subscription")
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "subscription")

        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, subscriptionId)

        // When sSubscriptionInfo has an entry for this id, price and currency are added and the
        // content type "subscription" set above is replaced by the entry's name. Unknown ids keep
        // only the generic values.
        if (CommonsBase.sSubscriptionInfo[subscriptionId] != null) {
            params.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, CommonsBase.sSubscriptionInfo[subscriptionId]?.price)
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CommonsBase.sSubscriptionInfo[subscriptionId]?.currency)
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CommonsBase.sSubscriptionInfo[subscriptionId]?.name)
        }

        return params
    }
}
