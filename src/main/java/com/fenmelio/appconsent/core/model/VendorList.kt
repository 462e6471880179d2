package com.fenmelio.appconsent.core.model

/**
 * The vendors of the notice; geolocAds and geolocMarkets are the ids of the geolocation partners.
 */
data class VendorList(
    val version: Int = 0,
    val vendors: List<Vendor> = emptyList(),
    val geolocAds: List<Int>? = null,
    val geolocMarkets: List<Int>? = null
)
