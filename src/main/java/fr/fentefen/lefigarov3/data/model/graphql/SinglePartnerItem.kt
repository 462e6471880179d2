/*
 * One partner slot: a link, an image and a text, all nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class SinglePartnerItem(val link: String?, val image: String?, val text: String?)
