/*
 * Assembles a partner block from text mentions keyed by position (TOP, MIDDLE, BOTTOM) plus one
 * link and one photo. The partner getter looks up each position, gives the middle item the photo
 * URL and link URL, and returns null when no position yields an item, so callers get either a
 * partner with at least one part or nothing.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Link
import fr.fentefen.lefigarov3.data.model.graphql.PartnerNew
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem
import fr.fentefen.lefigarov3.data.model.graphql.SinglePartnerItem

class PartnerResponse(
    private val link: Link?,
    private val photo: PhotoItem?,
    private val partnerMentions: List<PartnerMentionResponse>?
) {

    companion object {
        private const val POSITION_TOP = "TOP"
        private const val POSITION_MIDDLE = "MIDDLE"
        private const val POSITION_BOTTOM = "BOTTOM"
    }

    inner class PartnerMentionResponse(
        val position: String?,
        val mention: String?
    )

    /**
     * Returns an item holding only the mention text for the given position, or null if none
     * matches; because the loop never stops early, the last matching non-empty mention wins when
     * several share a position.
     */
    private fun getSinglePartnerItem(position: String): SinglePartnerItem? {
        var singlePartnerItem: SinglePartnerItem? = null
        partnerMentions?.let {
            it.forEach { partnerMention ->
                if (partnerMention?.position == position && !partnerMention.mention.isNullOrEmpty()) {
                    singlePartnerItem = SinglePartnerItem(null, null, partnerMention.mention)
                }
            }
        }
        return singlePartnerItem
    }

    /**
     * Recomputed on every read from the stored fields.
     */
    val partner: PartnerNew? get() {
        val topSinglePartnerItem = getSinglePartnerItem(POSITION_TOP)
        val bottomSinglePartnerItem = getSinglePartnerItem(POSITION_BOTTOM)
        var middleSinglePartnerItem: SinglePartnerItem? = getSinglePartnerItem(POSITION_MIDDLE)
        // The middle item survives only with a non-empty photo URL; e.g. a MIDDLE mention and no
        // photo gives null there, so only TOP or BOTTOM can then make the partner non-null.
        if (middleSinglePartnerItem != null) {
            val photoUrl = photo?.image?.url
            if (!photoUrl.isNullOrEmpty()) {
                middleSinglePartnerItem =
                    SinglePartnerItem(link?.url, photoUrl, middleSinglePartnerItem?.text)
            } else {
                middleSinglePartnerItem = null
            }
        }
        return if (topSinglePartnerItem != null || bottomSinglePartnerItem != null || middleSinglePartnerItem != null) {
            PartnerNew(topSinglePartnerItem, middleSinglePartnerItem, bottomSinglePartnerItem)
        } else {
            null
        }
    }
}
