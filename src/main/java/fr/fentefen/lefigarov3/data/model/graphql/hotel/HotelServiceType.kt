package fr.fentefen.lefigarov3.data.model.graphql.hotel

import fr.fentefen.articledetails.R

/**
 * id is the amenity id sent by the server.
 */
enum class HotelServiceType(val id: String, val gfxId: Int, val stringId: Int) {
    WIFI("WIFI", R.drawable.hotel_service_wifi, R.string.hotel_service_wifi),
    PARKING("PARKING", R.drawable.hotel_service_parking, R.string.hotel_service_parking),
    POOL("POOL", R.drawable.hotel_service_pool, R.string.hotel_service_pool),
    SPA("SPA", R.drawable.hotel_service_spa, R.string.hotel_service_spa),
    RESTAURANT("RESTAURANT", R.drawable.hotel_service_restaurant, R.string.hotel_service_restaurant),
    FITNESS("FITNESS", R.drawable.hotel_service_fitness, R.string.hotel_service_fitness);

    companion object {
        /**
         * Exact match on id; null for an unknown or null id.
         */
        operator fun get(id: String?): HotelServiceType? = values().firstOrNull { it.id == id }
    }
}
