/*
 * Holds a parsed cross-linking payload as nested nullable layers and flattens it into CrossLink
 * objects. getCrossLinks walks the blocks in order and asks each one for its crossLink. A block
 * yields one only when its position string maps to a defined CrossLinkPosition and its link has a
 * non-empty title and url and a non-null isPremium. Any null layer gives an empty list, never
 * null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.CrossLink
import fr.fentefen.lefigarov3.data.model.graphql.CrossLinkPosition

internal class CrossLinkResourceResponse(val data: CrossLinkResponse?) {

    inner class CrossLinkResponse(val crosslinking: CrossLinkInnerResponse?)

    inner class CrossLinkInnerResponse(val crosslinkingBlocks: List<CrossLinkItemWithPositionResponse?>?)

    inner class CrossLinkItemWithPositionResponse(val link: CrossLinkItemResponse?, val position: String?) {
        // null si la position est indéfinie ou si le titre, l'url ou isPremium manquent.
        val crossLink: CrossLink?
            get() {
                var crossLink : CrossLink? = null
                CrossLinkPosition.getPosition(position).let { position ->
                    if (position != CrossLinkPosition.UNDEFINED) {
                        link?.run {
                            if (title != null && title.isNotEmpty() && url != null && url.isNotEmpty() && isPremium != null) {
                                crossLink = CrossLink(title, url, isPremium, position)
                            }
                        }
                    }
                }
                return crossLink
            }
    }

    inner class CrossLinkItemResponse(val title: String?, val url: String?, val isPremium: Boolean?)


    fun getCrossLinks() : List<CrossLink> {
        return arrayListOf<CrossLink>().also { links ->
            data?.crosslinking?.crosslinkingBlocks?.forEach {
                // A null block, or one that fails the crossLink checks, is skipped, so the list
                // keeps the order of the valid blocks only.
                it?.crossLink?.let { crossLink ->
                    links.add(crossLink)
                }
            }
        }
    }

}
