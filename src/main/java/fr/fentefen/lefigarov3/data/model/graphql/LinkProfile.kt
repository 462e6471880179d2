/*
 * Holds a link's title, URL, optional subtitle and optional image URL.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class LinkProfile(var title: String, val url: String, var subTitle: String?, val imageUrl: String?)
