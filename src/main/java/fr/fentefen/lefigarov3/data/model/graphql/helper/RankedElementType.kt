/*
 * Names the __typename values a ranked home-page entry can carry, each with a canBeEmpty flag and
 * the HPItemType tied to it, UNDEFINED for the profile and block kinds. ProfileResponse compares
 * against LINK's type string, "LinkProfile", to decide when to build a link profile.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

enum class RankedElementType(val type: String, val canBeEmpty: Boolean, val hpItemType: HPItemType) {
    @SerializedName("ResourceProfile")
    RESOURCE_PROFILE("ResourceProfile", false, HPItemType.UNDEFINED),
    @SerializedName("AdSlot")
    AD_SLOT("AdSlot", true, HPItemType.AD_SLOT),
    @SerializedName("Taboola")
    TABOOLA("Taboola", true, HPItemType.TABOOLA_AD),
    @SerializedName("EventBlock")
    EVENT_BLOCK("EventBlock", false, HPItemType.UNDEFINED),
    @SerializedName("EditorialBlock")
    EDITORIAL_BLOCK("EditorialBlock", false, HPItemType.UNDEFINED),
    @SerializedName("Weather")
    WEATHER("Weather", true, HPItemType.WEATHER),
    @SerializedName("LinkProfile")
    LINK("LinkProfile", true, HPItemType.LINK),
    @SerializedName("")
    UNDEFINED("", false, HPItemType.UNDEFINED)
}
