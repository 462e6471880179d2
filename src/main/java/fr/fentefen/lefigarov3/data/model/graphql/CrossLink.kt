/*
 * Holds a cross-link and exposes it as a Link built from its title and URL.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class CrossLink(
    val title: String,
    val url: String,
    val isPremium: Boolean,
    val position: CrossLinkPosition
) {
    val link: Link
        get() = Link(
            title,
            url,
            null,
            null
        )
}
