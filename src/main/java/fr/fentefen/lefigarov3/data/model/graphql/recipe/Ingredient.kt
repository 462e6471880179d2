package fr.fentefen.lefigarov3.data.model.graphql.recipe

/**
 * A group of ingredient lines under an optional title.
 */
class Ingredient(val title: String?, val ingredients: List<String>)
