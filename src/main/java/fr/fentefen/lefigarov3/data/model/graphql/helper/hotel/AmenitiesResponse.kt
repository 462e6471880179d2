/*
 * One amenity reply holding only its id, possibly null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

class AmenitiesResponse(val id: String?)
