/*
 * A section's id, name and url, each of which may be null.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Section(val id: String?, val name: String?, val url: String?)
