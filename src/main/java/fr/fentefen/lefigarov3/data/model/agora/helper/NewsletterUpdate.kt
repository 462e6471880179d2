/*
 * Builds the JSON request body for a newsletter change: an object holding the newsletter id and an
 * enabled flag equal to subscribe, serialised by the shared Gson instance and sent as UTF-8 JSON.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

import fr.fentefen.lefigarov3.CommonsLowerBase
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Body of a newsletter subscription (subscribe true) or unsubscription.
 */
class NewsletterUpdate(private val subscribe: Boolean, private val newsletterId: String) {

    /**
     * Builds a new body on each call; for example, subscribe false with id "n1" gives
     * {"newsletter_id":"n1","enabled":false}.
     */
    fun getRequestBody(): RequestBody =
        CommonsLowerBase.sGson.toJson(mapOf("newsletter_id" to newsletterId, "enabled" to subscribe))
            .toRequestBody("application/json; charset=utf-8".toMediaType())
}
