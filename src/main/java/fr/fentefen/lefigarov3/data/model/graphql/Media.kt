/*
 * Media item read by Gson, which fills mediaType from __typename; type returns UNDEFINED whenever
 * mediaType is null, as Gson leaves it for a name matching no constant.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

class Media(
    @SerializedName("__typename") private val mediaType: MediaType?,
    val id: String?,
    val caption: String?,
    val credit: String?,
    val duration: Int = 0,
    val image: Image?,
    val slideShow: List<PhotoItem>?,
    val accountId: String?,
    val policyKey: String?
) {
    /**
     * UNDEFINED for a type this app does not know.
     */
    val type: MediaType
        get() = mediaType ?: MediaType.UNDEFINED
}
