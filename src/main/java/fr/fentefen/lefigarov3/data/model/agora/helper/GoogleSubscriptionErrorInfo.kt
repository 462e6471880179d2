package fr.fentefen.lefigarov3.data.model.agora.helper

/**
 * Contains information about an unsuccessful attempt to validate google subscription.
 */
class GoogleSubscriptionErrorInfo(
        /**
         * Internal error code
         */
        private val internal_code: Int?
){
    /**
     * True only when internal_code equals the constant; a null internal_code returns false.
     */
    fun isLongTimeAgoExpiredSubscription() = internal_code == SUBSCRIPTION_EXPIRED_LONG_TIME_AGO_IN_A_GALAXY_FAR_FAR_AWAY

    companion object {
        const val SUBSCRIPTION_EXPIRED_LONG_TIME_AGO_IN_A_GALAXY_FAR_FAR_AWAY = 7
    }
}
