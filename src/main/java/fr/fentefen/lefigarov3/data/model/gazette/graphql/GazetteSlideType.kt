/*
 * Gson maps the JSON strings VIDEO and POLL to the first two constants and an empty string to
 * UNDEFINED; any other value becomes null.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql

import com.google.gson.annotations.SerializedName

enum class GazetteSlideType {
    @SerializedName("VIDEO")
    VIDEO,
    @SerializedName("POLL")
    POLL,
    @SerializedName("")
    UNDEFINED
}
