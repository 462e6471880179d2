/*
 * A broadcast audience reply; getBroadcastAudience flattens the channel logo to its url and turns
 * a missing percentage or viewer count into zero.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.BroadcastAudience
import fr.fentefen.lefigarov3.data.model.graphql.Image

class BroadcastAudienceResponse(
    val channelLogo: Image?,
    val programName: String?,
    val percentage: Float?,
    val viewers: Long?
) {
    fun getBroadcastAudience(): BroadcastAudience =
        BroadcastAudience(channelLogo?.url, programName, percentage ?: 0f, viewers ?: 0L)
}
