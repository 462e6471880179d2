/*
 * Vote count plus a nested review rating, all nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

class RecipeRatingResponse(val review: RatingReview?, val voteCount: Int?) {

    class RatingReview(val rating: Double?)
}
