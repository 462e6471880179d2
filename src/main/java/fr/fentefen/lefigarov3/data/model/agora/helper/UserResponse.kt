/*
 * Describes a user with partner identifiers, which getMilibrisId searches for an external id.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

class UserResponse(
    val id: String,
    val legacy_id: Int?,
    val email: String,
    val username: String,
    val first_name: String?,
    val last_name: String?,
    val is_premium: Boolean = false,
    val partner_identifiers: List<PartnerIdentifier>?
) {
    companion object {
        private const val MILIBRIS_SOURCE = "milibris"
    }

    inner class PartnerIdentifier(
        val source: String?,
        val external_id: String?
    )

    /**
     * Returns the first identifier whose source is milibris and whose external id is non-empty;
     * null if none matches or the list is null.
     */
    fun getMilibrisId(): String? {
        partner_identifiers?.forEach {
            if (it?.source == MILIBRIS_SOURCE && it.external_id?.isNotEmpty() == true) {
                return@getMilibrisId it.external_id
            }
        }
        return null
    }

}
