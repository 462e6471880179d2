package fr.fentefen.lefigarov3.data.model.helper

/**
 * The offers of one period (monthly or yearly) of a flash subscription offer.
 */
class FlashOfferSubscriptionPeriod(
    val topButtonText: String?,
    val freeMonthsText: String?,
    val access: FlashOfferSubscriptionSingleItem,
    val premium: FlashOfferSubscriptionSingleItem,
    val premiumPlus: FlashOfferSubscriptionSingleItem
)
