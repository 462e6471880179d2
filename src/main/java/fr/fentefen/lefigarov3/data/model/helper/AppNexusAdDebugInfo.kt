/*
 * Fills the base AdDebugInfo from an ad call: viewClass as sourceClass, inventoryCode also as
 * adUnitId, duration as maxTimeout, with adResponse and contentUrl left null.
 */
package fr.fentefen.lefigarov3.data.model.helper

/**
 * One AppNexus ad call, as listed in the ads debug mail. duration is in milliseconds.
 */
class AppNexusAdDebugInfo(
    time: Long,
    viewClass: String?,
    private val adCallType: String?,
    private val inventoryCode: String?,
    private val creativeId: String?,
    private val auctionId: String?,
    private val status: String?,
    customKeywords: String?,
    adSizes: String?,
    duration: Long
) : AdDebugInfo(time, viewClass, inventoryCode, null, "AppNexus", customKeywords, adSizes, null, duration) {

    /**
     * Prints call type, status, creative and auction ids in place of the ad unit, content url and
     * response.
     */
    override fun toString(): String =
        "$formattedTime - $sourceClass ($source) $adCallType: $status\ninventory code: $inventoryCode\n" +
                "creative: $creativeId\nauction: $auctionId\nsizes: $adSizes\nkeywords: $customKeywords\ntime: $maxTimeout ms"
}
