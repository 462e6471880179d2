/*
 * A related recipe entry: a required slug with its title.
 */
package fr.fentefen.lefigarov3.data.model.graphql.recipe

class RelatedRecipeInfo(val slug: String, val title: String)
