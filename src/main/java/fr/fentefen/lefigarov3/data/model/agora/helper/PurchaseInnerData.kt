package fr.fentefen.lefigarov3.data.model.agora.helper

import com.google.gson.annotations.SerializedName

/**
 * Where the purchase came from.
 */
class PurchaseInnerData(
    @SerializedName("affiliation_url") val affiliationUrl: String?,
    @SerializedName("source_id") val sourceId: String
)
