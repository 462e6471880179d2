package fr.fentefen.lefigarov3.data.model.gazette.graphql

/**
 * "Go further" article of a slide.
 */
class GazetteRelatedArticle(val title: String?, val url: String?)
