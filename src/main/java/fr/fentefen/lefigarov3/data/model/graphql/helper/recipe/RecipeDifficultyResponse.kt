/*
 * A recipe difficulty reply holding only its nullable label.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.recipe

class RecipeDifficultyResponse(val label: String?)
