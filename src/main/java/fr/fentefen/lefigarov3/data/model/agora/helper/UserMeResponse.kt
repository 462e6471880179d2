/*
 * Turns a user reply and its offer list into the app's User model: getUser copies the user fields,
 * defaulting a missing legacy id to 0, and derives the premium level and stat role from the
 * offers.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

import fr.fentefen.lefigarov3.data.model.graphql.User

class UserMeResponse(
    val user: UserResponse,
    val offers: List<OfferResponse>?
) {
    companion object {
        /**
         * Premium level from response to internal app presentation
         * (offer version from server : internal premium level)
         */
        val PREMIUM_LEVEL = hashMapOf(
            "premium_plus" to 3,
            "premium" to 2,
            "semaine" to 2,
            "weekend" to 2,
            "club" to 2,
            "access" to 1,
            "leparticulier_numerique" to 1,
            "bourse" to 1
        )
    }

    fun getUser(): User {
        return User(
            id = user.id,
            legacyId = user.legacy_id ?: 0,
            email = user.email,
            firstName = user.first_name,
            lastName = user.last_name,
            username = user.username,
            premiumLevel = getPremiumLevel(),
            statRoles = getStatRole(),
            milibrisUserId = user.getMilibrisId()
        )
    }

    /**
     * Takes the highest PREMIUM_LEVEL among offer slugs and skips unknown slugs, so offers access
     * and premium give 2; with no known slug, the is_premium flag yields 2, otherwise 0.
     */
    private fun getPremiumLevel(): Int {
        var premiumLevel = 0
        offers?.forEach {
            if (PREMIUM_LEVEL[it.slug] != null && PREMIUM_LEVEL[it.slug]!! > premiumLevel) {
                premiumLevel = PREMIUM_LEVEL[it.slug]!!
            }
        }
        if (premiumLevel == 0 && user.is_premium) {
            premiumLevel = 2
        }
        return premiumLevel
    }

    /**
     * Null when offers is null or empty; otherwise joins each offer's statRoleName with
     * underscores.
     */
    private fun getStatRole(): String? {
        return offers.takeIf {
            it?.isNotEmpty() ?: false
        }?.joinToString("_") { it.statRoleName() }
    }
}
