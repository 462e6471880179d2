/*
 * Converts parsed promotion data, where every field may be missing, into
 * FlashOfferSubscriptionItem values, keeping only entries that pass validation. Each nested class
 * exposes a computed property that returns null when a required field is null or empty. Validation
 * runs bottom-up, from a single product to a period to a promotion, and
 * specialSubscriptionPromotionItems collects the promotions that survive. Every getter rebuilds
 * its result on each access; nothing is cached.
 */
package fr.fentefen.lefigarov3.data.model.helper

class FlashOfferSubscriptionJson (
    val data: List<FlashOfferSubscriptionJsonItem?>?
) {
    /**
     * Drops null entries and entries whose validation returns null, so a null or empty data list
     * yields an empty list, never null.
     */
    val specialSubscriptionPromotionItems: List<FlashOfferSubscriptionItem>
        get() {
            val result: MutableList<FlashOfferSubscriptionItem> =
                ArrayList()
            if (data != null) {
                for (item in data) {
                    val res = item?.specialSubscriptionPromotionItem
                    if (res != null)
                        result.add(res)
                }
            }
            return result
        }

    /**
     * Inner class, so each instance belongs to an enclosing FlashOfferSubscriptionJson; discount
     * is a non-null Int and passes through without any check.
     */
    inner class FlashOfferSubscriptionJsonItem (
        val startDate: Long?,
        val endDate: Long?,
        val layoutId: Int,
        val paywallTitle: String?,
        val paywallSubtitle: String?,
        val paywallSubscribeCta: String?,
        val paywallLoginCta: String?,
        val landingPageTitle: String?,
        val landingPageSubTitle: String?,
        val hpTopBannerInfo: String?,
        val discount: Int,
        val promoId: String?,
        val monthlyOffers: FlashOfferSubscriptionJsonPeriod?,
        val yearlyOffers: FlashOfferSubscriptionJsonPeriod?
    ) {
        val specialSubscriptionPromotionItem: FlashOfferSubscriptionItem?
            get() {
                // A period that fails its own checks counts as absent here, so the promotion is
                // still kept when the other period is valid.
                val monthlyItem = monthlyOffers?.period
                val yearlyItem = yearlyOffers?.period
                // Clamps layoutId into 1..3, for example 0 becomes 1 and 7 becomes 3.
                val layout = if (layoutId < 1) 1 else if (layoutId > 3) 3 else layoutId
                // The `?.isEmpty() != false` test is true for both null and empty strings, so each
                // listed text must be present and non-empty; both dates must be positive, and
                // hpTopBannerInfo may be null.
                if (startDate == null || startDate <= 0 ||
                    endDate == null || endDate <= 0 ||
                    paywallTitle?.isEmpty() != false ||
                    paywallSubtitle?.isEmpty() != false ||
                    paywallSubscribeCta?.isEmpty() != false ||
                    paywallLoginCta?.isEmpty() != false ||
                    landingPageTitle?.isEmpty() != false ||
                    landingPageSubTitle?.isEmpty() != false ||
                    promoId?.isEmpty() != false ||
                    (monthlyItem == null && yearlyItem == null)
                )
                    return null;
                return FlashOfferSubscriptionItem(
                    start = startDate*1000,
                    end = endDate*1000,
                    layoutId = layout,
                    paywallTitle = paywallTitle,
                    paywallSubtitle = paywallSubtitle,
                    paywallSubscribeCta = paywallSubscribeCta,
                    paywallLoginCta = paywallLoginCta,
                    landingPageTitle = landingPageTitle,
                    landingPageSubTitle = landingPageSubTitle,
                    hpTopBannerInfo = hpTopBannerInfo,
                    discount = discount,
                    promoId = promoId,
                    monthlyOffers = monthlyItem,
                    yearlyOffers = yearlyItem
                )
            }
    }

    inner class FlashOfferSubscriptionJsonPeriod(
        val topButtonText: String?,
        val freeMonthsText: String?,
        val access: FlashOfferSubscriptionJsonSingleItem?,
        val premium: FlashOfferSubscriptionJsonSingleItem?,
        val premiumPlus: FlashOfferSubscriptionJsonSingleItem?,
    ) {
        val period: FlashOfferSubscriptionPeriod?
            get() {
                val accessItem = access?.item
                val premiumItem = premium?.item
                val premiumPlusItem = premiumPlus?.item
                // A period needs a non-empty topButtonText and all three tiers valid;
                // freeMonthsText may be null or empty and is still kept.
                if (topButtonText?.isEmpty() != false ||
                    accessItem == null ||
                    premiumItem == null ||
                    premiumPlusItem == null
                )
                    return null

                return FlashOfferSubscriptionPeriod(
                    topButtonText,
                    freeMonthsText,
                    accessItem,
                    premiumItem,
                    premiumPlusItem
                )
            }
    }

    inner class FlashOfferSubscriptionJsonSingleItem(
        val productId: String?,
        val standardPrice: String?,
        val discountedPrice: String?
    ) {
        val item: FlashOfferSubscriptionSingleItem?
            get() {
                // Rejects the product if its id, standard price or discounted price is null or
                // empty; prices stay as strings and are not parsed.
                if (productId?.isEmpty() != false ||
                    standardPrice?.isEmpty() != false ||
                    discountedPrice?.isEmpty() != false
                ) {
                    return null
                }

                return FlashOfferSubscriptionSingleItem(
                    productId,
                    standardPrice,
                    discountedPrice
                )
            }
    }

}
