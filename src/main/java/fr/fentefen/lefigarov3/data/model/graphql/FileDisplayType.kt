/*
 * Lists the ways a file body block can be shown and maps a raw string to a constant by exact match
 * on its type.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

enum class FileDisplayType(val type: String) {
    @SerializedName("EMBED_BUTTON")
    EMBED_BUTTON("EMBED_BUTTON"),
    @SerializedName("EMBED")
    EMBED("EMBED"),
    @SerializedName("BUTTON")
    BUTTON("BUTTON"),
    @SerializedName("LINK")
    LINK("LINK"),
    @SerializedName("")
    UNDEFINED("");

    companion object {
        /**
         * Scans the constants in declaration order and returns the first exact match; a null or
         * unmatched string, such as "embed", returns UNDEFINED.
         */
        fun getType(type: String?): FileDisplayType {
            var fileDisplayType = UNDEFINED
            for (it in values()) {
                if (it.type == type) {
                    fileDisplayType = it
                    break
                }
            }
            return fileDisplayType
        }
    }
}
