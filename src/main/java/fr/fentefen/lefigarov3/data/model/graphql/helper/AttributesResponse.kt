/*
 * Holds iframe attribute strings, each defaulting to a fixed embed size and style, which are read
 * when building Facebook embed markup.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class AttributesResponse(
    val width: String = "500",
    val height: String = "417",
    val style: String = "border:none;overflow:hidden",
    val scrolling: String = "no",
    val frameborder: String = "0",
    val allowtransparency: String = "true",
    val allow: String = "encrypted-media",
)
