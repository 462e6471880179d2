package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.graphql.Category

/**
 * Orders the chosen categories as the user placed them.
 */
class CategoryComparator : Comparator<Category> {
    override fun compare(o1: Category, o2: Category): Int = o1.userPosition.compareTo(o2.userPosition)
}
