/*
 * Holds paywall text and reading counters, defaulting to empty and zero.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class PaywallResponse(
    val text: String = "",
    val remainingToReadPercent: Int = 0,
    val charsBefore: Int = 0
)
