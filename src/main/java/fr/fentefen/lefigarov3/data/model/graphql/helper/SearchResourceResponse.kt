/*
 * Nests a search result under data.search, each level nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class SearchResourceResponse(val data: SearchData?) {

    class SearchData(val search: SearchResource?)
}
