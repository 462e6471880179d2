/*
 * Nests tag resources under data.tagResources, each level nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class TagResourceResponse(val data: TagResourceData?) {

    class TagResourceData(val tagResources: TagResource?)
}
