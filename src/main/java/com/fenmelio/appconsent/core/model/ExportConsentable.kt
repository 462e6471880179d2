/*
 * A Consentable reduced to its ids, type and status, as getExportConsentables returns it.
 */
package com.fenmelio.appconsent.core.model

data class ExportConsentable(
    val id: Int,
    val iabId: Int?,
    val extraId: String?,
    val type: ConsentableType,
    val status: ConsentStatus?
)
