/*
 * name is non-null in Kotlin, but id may be null.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Author(val type: AuthorType, val name: String, val id: String?)
