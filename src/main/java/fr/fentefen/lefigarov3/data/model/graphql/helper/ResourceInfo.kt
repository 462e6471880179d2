/*
 * Holds a resource's GraphQL type name and modification time, both nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class ResourceInfo(val __typename: String?, val modifiedAt: String?)
