/*
 * Describes one block of an article body, where the type decides which of the optional fields
 * apply. Every field has a default, so a block can be built with only the fields its type needs.
 */
package fr.fentefen.lefigarov3.data.model.graphql

open class BodyItem(
    var type: BodyItemType = BodyItemType.UNDEFINED,
    var fileDisplayType: FileDisplayType? = null,
    var text: String? = null,
    val level: Int = 0,
    val remainingToReadPercent: Int = 0,
    val charsBefore: Int = 0,
    var title: String? = null,
    val url: String? = null,
    val link: Link? = null,
    val id: String? = null,
    val caption: String? = null,
    val slides: List<PhotoItem>? = null,
    val list: List<String>? = null,
    val listType: String? = null,
    val accountId: String? = null,
    val policyKey: String? = null,
    val duration: Int = 0,
    var credit: String? = null,
    val sourceCode: String? = null,
    var image: Image? = null,
    val showHeaderInSummary: Boolean = false,
    val broadcastAudiences: List<BroadcastAudience>? = null
) {
    /**
     * Only the exact string "ORDERED" counts; a null or any other listType is treated as
     * unordered.
     */
    val isListOrdered: Boolean
        get() = "ORDERED" == listType
}
