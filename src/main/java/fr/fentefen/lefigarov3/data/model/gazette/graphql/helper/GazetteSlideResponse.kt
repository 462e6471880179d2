/*
 * Builds a GazetteSlide from a slide reply: the type comes from the poll when one converts, else
 * from the media, and an undefined type yields no slide.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteMedia
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteRelatedArticle
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlideType
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteTextLayer
import fr.fentefen.lefigarov3.data.model.graphql.Poll

class GazetteSlideResponse(
        private val goFurther: GazetteRelatedArticle?,
        private val textsLayer: GazetteTextLayer?,

        /**
         * Media presentation (media or its type)
         */
        private val media: GazetteMediaResponse?,

        /**
         * Poll presentation
         */
        private val resource: PollResponse?
) {
        fun getSlide(): GazetteSlide? {
                // A poll takes priority: if resource converts to a Poll the type is POLL even when
                // media is also present.
                val poll: Poll? = resource?.getPoll()
                var type: GazetteSlideType = if (poll != null) {
                        GazetteSlideType.POLL
                } else {
                        media?.type ?: GazetteSlideType.UNDEFINED
                }
                var slide: GazetteSlide? = null
                // Null media or media of type UNDEFINED, without a poll, returns null instead of a
                // slide.
                if (type == GazetteSlideType.UNDEFINED) {
                        return slide
                }
                // Media is still converted for poll slides, so both may be set.
                val mediaElement: GazetteMedia? = media?.getMedia()

                slide = GazetteSlide(type = type, goFurther = goFurther, textsLayer = textsLayer, media = mediaElement, poll = poll)
                return slide
        }
}
