/*
 * Derives a chef's display image and display name from nullable response fields.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

import fr.fentefen.lefigarov3.data.model.graphql.helper.BodyItemResponse

class RecipeChefResponse(
    val slug: String?,
    val firstname: String?,
    val lastname: String?,
    val media: BodyItemResponse?
) {
    /**
     * Uses the image URL of the first media body item. Null if the media, its item list, the first
     * item or that item's image is missing.
     */
    val image: String?
        get() = media?.bodyItems?.let { items ->
            val item = items.getOrNull(0)
            return@let item?.image?.url
        }

    val name: String?
        get() {
            // Uses whichever name part is present. If both parts are null or empty, it returns
            // firstname as it stands.
            if (lastname.isNullOrEmpty()) {
                return firstname
            } else if (firstname.isNullOrEmpty()) {
                return lastname
            }
            return "$firstname $lastname"
        }
}
