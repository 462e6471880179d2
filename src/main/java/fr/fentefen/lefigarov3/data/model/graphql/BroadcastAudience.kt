/*
 * Audience figures of one broadcast: a nullable logo url and programme name, plus a percentage and
 * a viewer count.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class BroadcastAudience(
    val channelLogoUrl: String?,
    val programName: String?,
    val percentage: Float,
    val viewers: Long
)
