/*
 * Holds a text and an animation name for getAnimationType to resolve.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql

import fr.fentefen.lefigarov3.data.model.gazette.AnimationType

class GazetteText(
    val text: String,
    private val animation: String?
) {
    /**
     * Scans AnimationType values for the first whose getName equals the stored name; if none
     * matches, NO_ANIMATION is kept.
     */
    fun getAnimationType(): AnimationType {
        var gazetteElementAnimation: AnimationType = AnimationType.NO_ANIMATION
        for (element in AnimationType.values()) {
            if (element.getName() == animation) {
                gazetteElementAnimation =
                    element
                break
            }
        }
        return gazetteElementAnimation
    }
}
