/*
 * A topic link as url and headline, both nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class ArticleDetailsTopicResponse(val url: String?, val headline: String?)
