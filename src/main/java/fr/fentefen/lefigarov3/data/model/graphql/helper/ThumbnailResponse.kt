/*
 * A thumbnail's image and credit, both nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Image

class ThumbnailResponse(val image: Image?, val credit: String?)
