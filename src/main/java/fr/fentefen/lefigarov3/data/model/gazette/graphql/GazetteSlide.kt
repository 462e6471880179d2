package fr.fentefen.lefigarov3.data.model.gazette.graphql

import fr.fentefen.lefigarov3.data.model.graphql.Poll

/**
 * One slide of a gazette story.
 */
class GazetteSlide(
    val type: GazetteSlideType,
    val goFurther: GazetteRelatedArticle?,
    val textsLayer: GazetteTextLayer?,
    val media: GazetteMedia?,
    val poll: Poll?
)
