/*
 * GazetteMediaResponse.getMedia creates this only with a non-empty url and turns missing flags
 * into false.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql

class GazetteMedia(val videoUrl: String?, val isLoop: Boolean, val isSound: Boolean)
