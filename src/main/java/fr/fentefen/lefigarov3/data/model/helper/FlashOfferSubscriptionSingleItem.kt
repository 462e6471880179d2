/*
 * One product of an offer: its id with standard and discounted prices.
 */
package fr.fentefen.lefigarov3.data.model.helper

class FlashOfferSubscriptionSingleItem(
    val productId: String?,
    val standardPrice: String?,
    val discountedPrice: String?
)
