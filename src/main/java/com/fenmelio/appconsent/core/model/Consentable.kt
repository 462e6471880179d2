package com.fenmelio.appconsent.core.model

/**
 * A purpose, feature or special feature of the notice. extraId is set for the non-IAB ones.
 */
data class Consentable(
    val id: Int = 0,
    val iabId: Int? = null,
    val extraId: String? = null,
    val type: ConsentableType = ConsentableType.PURPOSE,
    val name: String = "",
    val isGeolocation: Boolean = false,
    val status: ConsentStatus? = null,
    val legintStatus: ConsentStatus? = null
)
