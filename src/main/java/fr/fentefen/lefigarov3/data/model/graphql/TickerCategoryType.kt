/*
 * A Gson-read enum with one constant, UNDEFINED, bound to the empty string.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

enum class TickerCategoryType(val type: String) {
    @SerializedName("")
    UNDEFINED("")
}
