package fr.fentefen.lefigarov3.data.model.gazette.graphql

/**
 * Texts shown over a slide.
 */
class GazetteTextLayer(val texts: List<GazetteText>?)
