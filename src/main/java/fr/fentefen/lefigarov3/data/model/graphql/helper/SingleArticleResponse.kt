/*
 * Nests one resource under data.resource, each level nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class SingleArticleResponse(val data: SingleArticleData?) {

    class SingleArticleData(val resource: ResourceResponse?)
}
