/*
 * A suggested article: title and url are required, mainMedia is optional.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class SuggestedResource(val mainMedia: Media?, val title: String, val url: String, val isPremium: Boolean)
