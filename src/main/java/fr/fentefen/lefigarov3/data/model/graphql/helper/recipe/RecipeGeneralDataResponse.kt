package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

import fr.fentefen.lefigarov3.data.model.graphql.recipe.RelatedRecipeInfo

/**
 * A dish type or theme of a recipe. type tells themes apart ("DIET" for the allergen ones).
 */
class RecipeGeneralDataResponse(val name: String?, val slug: String?, val type: String?) {

    /**
     * Null unless both slug and name are present.
     */
    val relatedRecipeInfo: RelatedRecipeInfo?
        get() = if (!slug.isNullOrEmpty() && !name.isNullOrEmpty()) RelatedRecipeInfo(slug, name) else null
}
