package fr.fentefen.lefigarov3.data.model.graphql.recipe

/**
 * What the recipe cards show: the difficulty and the time in minutes.
 */
class RecipeBaseInfo(val difficultyName: String?, val preparationTime: Int)
