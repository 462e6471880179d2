/*
 * Names where a cross-link is placed and turns raw position strings into constants, with UNDEFINED
 * as the fallback.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

enum class CrossLinkPosition(val position: String) {
    @SerializedName("UNDEFINED")
    UNDEFINED(""),
    @SerializedName("END_OF_RECOMMENDED_CONTENT")
    END_OF_RECOMMENDED_CONTENT("END_OF_RECOMMENDED_CONTENT"),
    @SerializedName("AFTER_FIRST_PARAGRAPH")
    AFTER_FIRST_PARAGRAPH("AFTER_FIRST_PARAGRAPH");

    companion object {

        /**
         * Compares the input with each position string, counting case; null or unknown input, such
         * as "after_first_paragraph", gives UNDEFINED.
         */
        fun getPosition(position: String?): CrossLinkPosition {
            var crossLinkPosition = UNDEFINED
            for (it in values()) {
                if (it.position == position) {
                    crossLinkPosition = it
                    break
                }
            }
            return crossLinkPosition
        }
    }
}
