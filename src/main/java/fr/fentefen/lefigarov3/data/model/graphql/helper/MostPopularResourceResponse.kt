/*
 * Holds a most-popular reply's data, reachable only inside the module.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class MostPopularResourceResponse internal constructor(internal val data: DataMostPopularResource?)
