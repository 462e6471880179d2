package fr.fentefen.lefigarov3.data.model.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One ad request, as listed in the ads debug mail. maxTimeout is the load time in milliseconds.
 */
open class AdDebugInfo(
    val time: Long,
    val sourceClass: String?,
    val adUnitId: String?,
    val adResponse: String?,
    val source: String?,
    val customKeywords: String?,
    val adSizes: String?,
    val contentUrl: String?,
    val maxTimeout: Long
) {
    protected val formattedTime: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(Date(time))

    override fun toString(): String =
        "$formattedTime - $sourceClass ($source)\nad unit: $adUnitId\nsizes: $adSizes\n" +
                "keywords: $customKeywords\ncontent url: $contentUrl\ntime: $maxTimeout ms\nresponse: $adResponse"
}
