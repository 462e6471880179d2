/*
 * A main media reply: its MediaType, an image and a Media, each possibly null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.Media
import fr.fentefen.lefigarov3.data.model.graphql.MediaType

class MainMediaResponse(val mediaType: MediaType?, val image: Image?, val media: Media?)
