/*
 * Turns a hotel review reply into a Review: texts pass through, body becomes body?.getBodyParts(),
 * and the showServices and showLocation flags land in isServices and isLocation.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

import fr.fentefen.lefigarov3.data.model.graphql.helper.BodyResponse
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review

class ReviewResponse(
    val title: String?,
    val text: String?,
    val score: String?,
    val body: BodyResponse?,
    val isMain: Boolean?,
    val showServices: Boolean?,
    val showLocation: Boolean?
) {
    /**
     * Missing flags count as false.
     */
    fun getReview(): Review = Review(
        title,
        text,
        score,
        body?.getBodyParts(),
        isMain == true,
        showServices == true,
        showLocation == true
    )
}
