package com.fenmelio.appconsent.core.model.reducer

import ac.Models
import com.fenmelio.appconsent.core.model.Notice
import com.fenmelio.appconsent.core.model.VendorList

/**
 * The stored consent: the notice with the user's statuses. consentTime is 0 until a choice is
 * saved; noticeTime is when the notice was fetched (0: not cached).
 */
data class State(
    val notice: Notice? = null,
    val consentMode: Models.Consent.EnumConsentType? = null,
    val consentTime: Long = 0,
    val noticeTime: Long = 0
) {
    val vendorList: VendorList?
        get() = notice?.vendorList
}
