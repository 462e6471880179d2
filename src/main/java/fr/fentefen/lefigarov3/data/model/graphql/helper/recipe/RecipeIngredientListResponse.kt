package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

import fr.fentefen.lefigarov3.data.model.graphql.recipe.Ingredient

class RecipeIngredientListResponse(val title: String?, val ingredients: List<String>?) {

    /**
     * Null when the list has no ingredients field.
     */
    val ingredient: Ingredient?
        get() = ingredients?.let { Ingredient(title, it) }
}
