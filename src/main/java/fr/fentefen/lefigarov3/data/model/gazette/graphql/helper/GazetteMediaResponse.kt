package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteMedia
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlideType

class GazetteMediaResponse(
    val type: GazetteSlideType?,
    private val videoUrl: String?,
    private val loop: Boolean?,
    private val sound: Boolean?
) {
    /**
     * Null when there is no video; missing flags count as false.
     */
    fun getMedia(): GazetteMedia? =
        if (videoUrl.isNullOrEmpty()) null else GazetteMedia(videoUrl, loop == true, sound == true)
}
