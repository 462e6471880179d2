/*
 * One hotel's data. Five constructor arguments are stored under new names, such as hasRibbon as
 * isPalace and cta as bookingLink; score is null when there is no mainReview or its score is null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.hotel

import fr.fentefen.lefigarov3.data.model.graphql.Link

class Hotel(
    val name: String?,
    val mainReview: Review?,
    additionalReviews: List<Review>,
    val address: Address?,
    val bookingPhone: String?,
    priceRangeFrom: String,
    val services: List<HotelServiceType>,
    hasRibbon: Boolean,
    starRating: Int,
    cta: Link?
) {
    val otherReviews: List<Review> = additionalReviews
    val startPrice: String = priceRangeFrom
    val isPalace: Boolean = hasRibbon
    val stars: Int = starRating
    val bookingLink: Link? = cta

    /**
     * The score of the main review.
     */
    val score: String?
        get() = mainReview?.score
}
