/*
 * Builds a recipe Step from a step response, merging its text and its media into one body-item
 * list. A non-empty text becomes the first paragraph, and the media items follow it.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType
import fr.fentefen.lefigarov3.data.model.graphql.helper.BodyItemResponse
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Step

class RecipeStepResponse(
    val title: String?,
    val text: String?,
    val media: BodyItemResponse?,
    val performTime: Int?,
) {
    val step: Step
        get() {
            // Left null rather than empty when there is no text and no media items, so the Step
            // then receives null body items.
            var items: MutableList<BodyItem>? = null
            if (!text.isNullOrEmpty()) {
                items = mutableListOf(
                    BodyItem(
                        type = BodyItemType.PARAGRAPH,
                        text = text
                    )
                )
            }
            media?.bodyItems?.let {
                if (it.isNotEmpty()) {
                    // Created here only when no text paragraph was added. Otherwise the media
                    // items are appended after that paragraph.
                    if (items == null) {
                        items = mutableListOf()
                    }

                    items?.addAll(it)
                }
            }
            // title and performTime are passed through unchanged.
            return Step(
                title = title,
                bodyItems = items,
                performTime = performTime
            )
        }
}
