/*
 * Lists the known layout names of ranked home-page entries and the HPItemType each is shown as.
 * The type string is what ProfileResponse compares with its layout, and the SerializedName carries
 * the same string for Gson. A layout matching no entry falls back to NORMAL in ProfileResponse,
 * the same type the empty-string DEFAULT entry maps to.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

enum class RankedElementLayoutType(val type: String, val hpItemType: HPItemType) {
    @SerializedName("MEDIUM_TITLE_BIG_PHOTO")
    MEDIUM_TITLE_BIG_PHOTO("MEDIUM_TITLE_BIG_PHOTO", HPItemType.EMPHASIS),
    @SerializedName("BIG_TITLE_WITHOUT_PHOTO")
    BIG_TITLE_WITHOUT_PHOTO("BIG_TITLE_WITHOUT_PHOTO", HPItemType.EMPHASIS),
    @SerializedName("BIG_TITLE_BIG_PHOTO")
    BIG_TITLE_BIG_PHOTO("BIG_TITLE_BIG_PHOTO", HPItemType.EMPHASIS),
    @SerializedName("MEDIUM_TITLE_RIGHT_PHOTO")
    MEDIUM_TITLE_RIGHT_PHOTO("MEDIUM_TITLE_RIGHT_PHOTO", HPItemType.NORMAL),
    @SerializedName("MEDIUM_TITLE_LEFT_PHOTO")
    MEDIUM_TITLE_LEFT_PHOTO("MEDIUM_TITLE_LEFT_PHOTO", HPItemType.NORMAL),
    @SerializedName("LINK")
    LINK("LINK", HPItemType.NORMAL),
    @SerializedName("MEDIUM_TITLE_WITHOUT_PHOTO")
    MEDIUM_TITLE_WITHOUT_PHOTO("MEDIUM_TITLE_WITHOUT_PHOTO", HPItemType.NORMAL_WITHOUT_PHOTO),
    @SerializedName("MADAME_VIDEO")
    MADAME_VIDEO("MADAME_VIDEO", HPItemType.EMPHASIS),
    @SerializedName("MADAME_DIAPORAMA")
    MADAME_DIAPORAMA("MADAME_DIAPORAMA", HPItemType.EMPHASIS),
    @SerializedName("")
    DEFAULT("", HPItemType.NORMAL)

}
