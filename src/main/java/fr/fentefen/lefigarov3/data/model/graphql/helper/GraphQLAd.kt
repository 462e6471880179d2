/*
 * Holds one ad id from a GraphQL reply, possibly null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class GraphQLAd(val adId: String?)
