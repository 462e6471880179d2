/*
 * Every field may be null, and domain defaults to null when the caller leaves it out.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Link(
    val title: String?,
    val url: String?,
    val imageUrl: String?,
    val hotelScore: String?,
    val domain: String? = null
)
