/*
 * Pure functions that build a new consent State from the current one. The reduce overloads apply
 * an allow-all or deny-all action through withStatus, and cleared drops every status. Each returns
 * a copy, so the result must be stored for the change to last.
 */
package com.fenmelio.appconsent.core.model.reducer

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Notice
import com.fenmelio.appconsent.core.model.reducer.action.AllowAll
import com.fenmelio.appconsent.core.model.reducer.action.DenyAll

/**
 * Allowing sets consentMode to null, whatever it held before; a null notice stays null.
 */
fun State.reduce(action: AllowAll): State =
    copy(notice = notice?.withStatus(ConsentStatus.ALLOWED, action.exclusions), consentMode = null)

/**
 * Deny-all carries its own consentMode into the state, which is null by default.
 */
fun State.reduce(action: DenyAll): State =
    copy(notice = notice?.withStatus(ConsentStatus.DISALLOWED, action.partnerIdExceptions), consentMode = action.consentMode)

/**
 * Every status set to status, except the excepted partners and, when there are any, the
 * geolocation consentables, which keep theirs.
 */
private fun Notice.withStatus(status: ConsentStatus, exceptions: List<Int>): Notice = copy(
    consentables = consentables.map {
        if (it.isGeolocation && exceptions.isNotEmpty()) it else it.copy(status = status, legintStatus = status)
    },
    stacks = stacks.map { it.copy(status = status) },
    vendorList = vendorList?.let { list ->
        list.copy(vendors = list.vendors.map {
            // Vendors are matched by id against the same list. Stacks have no exception and always
            // take the status.
            if (it.id in exceptions) it else it.copy(status = status, legintStatus = status)
        })
    }
)

/**
 * The same notice with no status and no saved choice.
 */
fun State.cleared(): State = State(
    notice = notice?.let { notice ->
        notice.copy(
            consentables = notice.consentables.map { it.copy(status = null, legintStatus = null) },
            stacks = notice.stacks.map { it.copy(status = null) },
            vendorList = notice.vendorList?.let { list ->
                list.copy(vendors = list.vendors.map { it.copy(status = null, legintStatus = null) })
            }
        )
    },
    noticeTime = noticeTime
)
