package com.fenmelio.appconsent.core.model

/**
 * A group of consentables (their ids) answered together.
 */
data class Stack(
    val id: Int = 0,
    val iabId: Int? = null,
    val consentables: List<Int> = emptyList(),
    val status: ConsentStatus? = null
)
