package fr.fentefen.lefigarov3.data.model.graphql

/**
 * Holds either an article or a link profile; the other one is null.
 */
class ArticleBaseLinkProfile(val articleBase: ArticleBase?, val linkProfile: LinkProfile?)
