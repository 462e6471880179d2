/*
 * Carries a single text field holding the lower end of a hotel price range.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

class HotelPriceRangeResponse(
    val from: String = ""
)
