/*
 * Title, subtitle, header, optional media and two partner slots, all nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class TopicFirstItem(
    val title: String?,
    val subTitle: String?,
    val header: String?,
    val media: Media?,
    val partnerTop: SinglePartnerItem?,
    val partnerMiddle: SinglePartnerItem?
)
