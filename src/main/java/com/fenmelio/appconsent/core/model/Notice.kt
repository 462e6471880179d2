package com.fenmelio.appconsent.core.model

/**
 * The notice served for the app key; cmpHash changes whenever its content changes.
 */
data class Notice(
    val cmpId: Int = 0,
    val cmpVersion: Int = 0,
    val cmpHash: String = "",
    val subjectToGDPR: Boolean = true,
    val consentables: List<Consentable> = emptyList(),
    val stacks: List<Stack> = emptyList(),
    val vendorList: VendorList? = null
)
