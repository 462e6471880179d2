/*
 * Converts a recipe advice response into a list of body items. Its text, when present, becomes a
 * leading paragraph, and the media's body items are appended after it, so text always comes before
 * media.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType
import fr.fentefen.lefigarov3.data.model.graphql.helper.BodyItemResponse

class RecipeAdviceResponse(
    val text: String?,
    val media: BodyItemResponse?
) {
    /**
     * Built anew on each read. Returns an empty list when the text is null or empty and the media
     * has no body items.
     */
    val bodyItems: List<BodyItem>
        get() {
            val items = mutableListOf<BodyItem>()
            if (!text.isNullOrEmpty()) {
                items.add(
                    BodyItem(
                        type = BodyItemType.PARAGRAPH,
                        text = text
                    )
                )
            }
            media?.bodyItems?.let {
                if (it.isNotEmpty()) {
                    items.addAll(it)
                }
            }
            return items
        }
}
