/*
 * Callback receiving an HPItemType and an integer state for a section.
 */
package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

interface SectionUpdate {
    fun updateSection(itemType: HPItemType, state: Int)
}
