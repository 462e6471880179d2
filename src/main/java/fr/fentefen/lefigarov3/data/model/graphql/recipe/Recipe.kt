/*
 * totalTime adds prep, cook and rest times and recipeBaseInfo pairs that sum with difficulty, both
 * recomputed on each read; getIngredientsList strips HTML from the title and each ingredient line.
 */
package fr.fentefen.lefigarov3.data.model.graphql.recipe

import android.text.Html
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

/**
 * Recipe part of a RECIPE article. Times are in minutes.
 */
class Recipe(
    val category: String?,
    val difficulty: String?,
    val servings: String?,
    val prepTime: Int,
    val cookTime: Int,
    val restTime: Int,
    val advice: List<BodyItem>?,
    val ingredients: List<Ingredient>,
    val instruction: List<Step>?,
    val relatedRecipes: List<RelatedRecipeInfo>,
    val allergens: List<RelatedRecipeInfo>,
    val chef: String?,
    val chefId: String?,
    val chefImage: String?,
    val rating: Int,
    val voteCount: Int
) {
    /**
     * Example: 15 prep, 30 cook and 0 rest give 45.
     */
    val totalTime: Int
        get() = prepTime + cookTime + restTime

    val recipeBaseInfo: RecipeBaseInfo
        get() = RecipeBaseInfo(difficulty, totalTime)

    /**
     * The title, then each group title and its ingredient lines, one per line, as plain text.
     */
    fun getIngredientsList(title: String): String {
        // Html.fromHtml parses the title's markup; toString keeps only its text and trim cuts
        // outer whitespace.
        val text = StringBuilder(Html.fromHtml(title).toString().trim())
        // Example: title "Tarte" and one group "Pâte" with "200 g farine" give "Tarte", a blank
        // line, "Pâte :", then "- 200 g farine"; without a group title the blank line still comes
        // before the lines.
        for (ingredient in ingredients.filterNotNull()) {
            text.append("\n")
            if (!ingredient.title.isNullOrEmpty()) {
                text.append("\n").append(ingredient.title).append(" :")
            }
            for (line in ingredient.ingredients) {
                text.append("\n- ").append(Html.fromHtml(line).toString().trim())
            }
        }
        return text.toString()
    }
}
