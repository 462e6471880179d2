/*
 * Ties each blockLayout string to the HPItemType it maps to and an article cap. Layouts can share
 * a type: ZOOM, ENSEMBLE and TRYPTIQUE all give ZOOM, while PALETTE and LIST give NORMAL. Only
 * TRYPTIQUE sets a real cap, three; each other constant uses Int.MAX_VALUE, so nothing is cut.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

/**
 * type is the blockLayout value of a ranked element. maxElements caps the articles of a
 * multi-article block.
 */
enum class BlockLayoutType(val type: String, val hpItemType: HPItemType, val maxElements: Int) {
    @SerializedName("ZOOM")
    ZOOM("ZOOM", HPItemType.ZOOM, Int.MAX_VALUE),
    @SerializedName("GALLERY")
    GALLERY("GALLERY", HPItemType.GALLERY, Int.MAX_VALUE),
    @SerializedName("ENSEMBLE")
    ENSEMBLE("ENSEMBLE", HPItemType.ZOOM, Int.MAX_VALUE),
    @SerializedName("TRYPTIQUE")
    TRYPTIQUE("TRYPTIQUE", HPItemType.ZOOM, 3),
    @SerializedName("PELLICULE")
    PELLICULE("PELLICULE", HPItemType.PELLICULE_MULTI, Int.MAX_VALUE),
    @SerializedName("STORY")
    STORY("STORY", HPItemType.ENSEMBLE_MAIN_ITEM, Int.MAX_VALUE),
    @SerializedName("PALETTE")
    PALETTE("PALETTE", HPItemType.NORMAL, Int.MAX_VALUE),
    @SerializedName("LIST")
    LIST("LIST", HPItemType.NORMAL, Int.MAX_VALUE),
    @SerializedName("TIMELINE")
    TIMELINE("TIMELINE", HPItemType.FLASH, Int.MAX_VALUE),
    @SerializedName("ESSENTIEL")
    ESSENTIEL("ESSENTIEL", HPItemType.ESSENTIEL, Int.MAX_VALUE),
    /**
     * DEFAULT pairs the empty string with HPItemType.UNDEFINED.
     */
    @SerializedName("")
    DEFAULT("", HPItemType.UNDEFINED, Int.MAX_VALUE)
}
