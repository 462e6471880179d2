/*
 * One picture of a Media slideshow: a required image, with optional caption and credit.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class PhotoItem(val caption: String?, val credit: String?, val image: Image)
