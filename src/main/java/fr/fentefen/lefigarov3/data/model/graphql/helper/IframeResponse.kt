/*
 * An iframe's src with its attributes, both nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class IframeResponse(val src: String?, val attributes: AttributesResponse?)
