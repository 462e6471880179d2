package fr.fentefen.lefigarov3.data.model.graphql.hotel

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

/**
 * One review block of a hotel. isServices and isLocation add the amenities and the map to it.
 */
class Review(
    val title: String?,
    val text: String?,
    val score: String?,
    val bodyItems: List<BodyItem>?,
    val isMain: Boolean,
    val isServices: Boolean,
    val isLocation: Boolean
)
