/*
 * Lists the three subscription tiers with their subscription id strings, feature bitmasks, push
 * topics, levels and string resources, and maps a subscription id back to its tier.
 */
package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.R

enum class PremiumSubscription(
    val id: Int,
    val subscriptionId: String,
    val itemsEnabled: Int, //binary mask
    val priceId: Int,
    val pushTopic: String,
    val premiumLevel: Int, //1 - solo, 2 - plus, 3 - extra
    val fbName: String,
    val nameId: Int,
    val userStringId: Int
) {
    /**
     * itemsEnabled worked out: SOLO sets only bit 1 (value 2), PLUS sets bits 0 to 2 (value 7),
     * EXTRA sets only bit 3 (value 8), so EXTRA's mask shares no bit with PLUS.
     */
    SOLO(0, "com.lefigaro.recipe.sub.monthly.499.solo", 0b0000010, R.string.new_premium_access_price, "graphql_cuisine_subscriber_solo", 1, "solo", R.string.new_premium_access, R.string.new_premium_access_users),
    PLUS(1, "com.lefigaro.recipe.sub.monthly.1499.premium", 0b0000111, R.string.new_premium_plus_price, "graphql_cuisine_subscriber_premium", 2, "premium", R.string.new_premium_plus, R.string.new_premium_plus_users),
    EXTRA(2, "com.lefigaro.recipe.sub.monthly.1999.premiumplus", 0b0001000, R.string.new_premium_extra_price, "graphql_cuisine_subscriber_premiumplus", 3, "premiumplus", R.string.new_premium_extra, R.string.new_premium_extra_users);

    companion object {
        /**
         * Linear scan with an exact, case-sensitive match on subscriptionId; an unknown id returns
         * null, so callers must handle having no tier.
         */
        fun getPremiumSubscription(subscriptionId: String): PremiumSubscription? {
            for (subscription in values()) {
                if (subscription.subscriptionId == subscriptionId)
                    return subscription
            }
            return null
        }
    }
}
