package fr.fentefen.lefigarov3.data.model.graphql

/**
 * A recipe suggested under an article. isLocked is stored as isPremium.
 */
class RecipeThematic(
    val url: String,
    imageUrl: String?,
    name: String,
    totalTime: Int,
    val difficulty: String?,
    isLocked: Boolean
) {
    val image: String? = imageUrl
    val title: String = name
    val time: Int = totalTime
    val isPremium: Boolean = isLocked
}
