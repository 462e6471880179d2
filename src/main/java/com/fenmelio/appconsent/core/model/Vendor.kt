/*
 * A vendor of the notice's list, with separate consent and legitimate-interest statuses.
 */
package com.fenmelio.appconsent.core.model

data class Vendor(
    val id: Int = 0,
    val iabId: Int? = null,
    val extraId: String? = null,
    val name: String = "",
    val status: ConsentStatus? = null,
    val legintStatus: ConsentStatus? = null
)
