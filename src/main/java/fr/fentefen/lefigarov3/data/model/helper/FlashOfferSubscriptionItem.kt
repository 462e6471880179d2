/*
 * Immutable holder for one flash subscription promotion; when FlashOfferSubscriptionJson builds
 * it, start and end are milliseconds, layoutId lies from 1 to 3 and required texts are non-empty.
 */
package fr.fentefen.lefigarov3.data.model.helper

class FlashOfferSubscriptionItem (
    val start: Long,
    val end: Long,
    val layoutId: Int,
    val paywallTitle: String,
    val paywallSubtitle: String,
    val paywallSubscribeCta: String,
    val paywallLoginCta: String,
    val landingPageTitle: String,
    val landingPageSubTitle: String,
    val hpTopBannerInfo: String?,
    val discount: Int,
    val promoId: String,
    val monthlyOffers: FlashOfferSubscriptionPeriod?,
    val yearlyOffers: FlashOfferSubscriptionPeriod?
)
