package fr.fentefen.lefigarov3.data.model.agora.helper

/**
 * An offer the user subscribed to.
 */
class OfferResponse(val slug: String?) {

    /**
     * Name of the offer in the stats: its slug, or "unknown".
     */
    fun statRoleName(): String = if (slug.isNullOrEmpty()) "unknown" else slug
}
