/*
 * Picks the first usable suggested resource from a response, skipping entries without a url or
 * headline and any whose url equals the filter url. The inner classes hold the nested data, so
 * each is created bound to an outer instance.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.SuggestedResource

class SuggestedResourceResponse(val data: SuggestedResourceResponseData?) {

    fun getSuggestedResource(filterUrl: String): SuggestedResource? {
        if (data?.suggestedResources != null) {
            for (suggestedResourceInnerResponse in data.suggestedResources) {
                val resource = suggestedResourceInnerResponse.getSuggestedResource()
                // With urls [X, X, Y] and filterUrl X, the third entry is returned. The result is
                // null when no entry qualifies.
                if (resource != null && resource.url != filterUrl) {
                    return resource
                }
            }
        }

        return null
    }

    inner class SuggestedResourceResponseData(val suggestedResources: List<SuggestedResourceInnerResponse>?)

    inner class SuggestedResourceInnerResponse(
        val mainMedia: MainMediaResponse?,
        val url: String?,
        val headline: String?,
        val isPremium: Boolean?
    ) {

        fun getSuggestedResource(): SuggestedResource? {

            if (!url.isNullOrEmpty() && !headline.isNullOrEmpty()) {
                return SuggestedResource(mainMedia?.media, headline, url, isPremium ?: false)
            }

            return null
        }
    }
}
