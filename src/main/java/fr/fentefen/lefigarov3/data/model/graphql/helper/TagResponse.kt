/*
 * A tag reply carrying only its non-null name.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class TagResponse(val name: String)
