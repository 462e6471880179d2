/*
 * Holds a user's identity fields and premium level, plus a mutable list of newsletter ids. Each
 * newsletter method first replaces a null list with an empty one, so they can be called in any
 * order even after the field is set to null. The premium level is turned into a label and compared
 * against a shared threshold.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import fr.fentefen.lefigarov3.CommonsBase

class User(val id: String, val legacyId: Int, val email: String,
        val firstName: String?,
        val lastName: String?,
        val username : String?,
        val premiumLevel: Int,
        val statRoles: String?,
        val milibrisUserId: String?) {

    /**
     * Public and nullable, so outside code may set it to null; the methods below recover from
     * that.
     */
    var newsletters: ArrayList<String>? = ArrayList()

    val roles: String
        get() = ""

    val reportMistakeRole: String
        get() = ""

    val statCategory: String
        get() = ""

    val textPremiumLevel: String
        get() = when (premiumLevel) {
            1 -> "Access"
            2 -> "Premium"
            3 -> "Premium+"
            else -> "None"
        }

    val isPremium : Boolean
        get() = premiumLevel >= CommonsBase.MINIMUM_LEVEL_TO_PREMIUM

    val isJournalist : Boolean
        get() = false

    fun addNewsletter(newsletterId: String) {
        if (newsletters == null) newsletters = ArrayList()
        // The contains check keeps ids unique: adding the same id twice leaves one entry.
        if (!newsletters!!.contains(newsletterId)) {
            newsletters!!.add(newsletterId)
        }
    }

    fun hasNewsletter(newsletterId: String): Boolean {
        if (newsletters == null) newsletters = ArrayList()
        return newsletters!!.contains(newsletterId)
    }

    fun removeNewsletter(newsletterId: String) {
        if (newsletters == null) newsletters = ArrayList()
        newsletters!!.remove(newsletterId)
    }

    fun setNewsLetters(newNewsletters: List<String>) {
        if (newsletters == null) newsletters = ArrayList()
        // Clears and then copies the elements, so the field keeps its own list and does not become
        // the caller's list.
        newsletters!!.clear()
        newsletters!!.addAll(newNewsletters)
    }
}
