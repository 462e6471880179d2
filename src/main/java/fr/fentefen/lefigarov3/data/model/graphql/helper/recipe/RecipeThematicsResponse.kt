/*
 * Unwraps the nested data, recipes and elements response into a capped list of RecipeThematic
 * items. Each element converts itself through recipeThematic. getRecipeThematics then walks the
 * elements in order and keeps the valid ones, leaving out one excluded URL and stopping once the
 * limit is reached.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

import fr.fentefen.lefigarov3.data.model.graphql.RecipeThematic
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainMediaResponse

class RecipeThematicsResponse(
    val data: RecipeThematicsDataResponse?
) {

    inner class RecipeThematicsDataResponse(
        val recipes: RecipeThematicsRecipesResponse?
    )

    inner class RecipeThematicsRecipesResponse(
        val elements: List<RecipeThematicsElementResponse?>?
    )

    inner class RecipeThematicsElementResponse(
        val url: String?,
        val mainMedia: MainMediaResponse?,
        val recipeDifficulty: RecipeDifficultyResponse?,
        val prepTime: Int?,
        val cookTime: Int?,
        val restTime: Int?,
        val name: String?,
        val isPremium: Boolean?,
    ) {
        val recipeThematic: RecipeThematic?
            get() {
                // Returns null when url or name is null or empty. The other fields may be null.
                val strUrl = url ?: return null
                if (strUrl.isEmpty()) {
                    return null
                }
                val strName = name ?: return null
                if (strName.isEmpty()) {
                    return null
                }
                // Missing times count as zero. For example, prep 10, cook null and rest 5 give a
                // total of 15.
                val totalTime = (prepTime ?: 0) + (cookTime ?: 0) + (restTime ?: 0)
                return RecipeThematic(
                    url = strUrl,
                    imageUrl = mainMedia?.image?.url,
                    name = strName,
                    totalTime = totalTime,
                    difficulty = recipeDifficulty?.label,
                    isLocked = isPremium == true
                )
            }
    }

    fun getRecipeThematics(forbiddenUrl: String?, limit: Int): List<RecipeThematic> {
        val recipeThematics = mutableListOf<RecipeThematic>()
        data?.recipes?.elements?.forEach { elementResponse ->
            val recipeThematic = elementResponse?.recipeThematic
            // Elements past the limit are still visited but never added. A limit of zero or less
            // yields an empty list, and a null forbiddenUrl excludes nothing because converted
            // URLs are never null.
            if (recipeThematic != null && recipeThematic.url != forbiddenUrl && recipeThematics.size < limit) {
                recipeThematics.add(recipeThematic)
            }
        }
        return recipeThematics
    }

}
