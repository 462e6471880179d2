package fr.fentefen.lefigarov3.data.model.graphql.hotel

import com.google.android.gms.maps.model.LatLng

class Address(
    val fullText: String?,
    val city: String?,
    val country: String?,
    val latitude: Double?,
    val longitude: Double?
) {
    /**
     * "city, country", or whichever of the two is present.
     */
    val cityCountry: String
        get() = listOf(city, country).filter { !it.isNullOrEmpty() }.joinToString(", ")

    /**
     * Null unless both coordinates are known.
     */
    val position: LatLng?
        get() = if (latitude != null && longitude != null) LatLng(latitude, longitude) else null
}
