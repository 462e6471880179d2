package fr.fentefen.lefigarov3.data.model.graphql

/**
 * The category whose id is firstId comes first; the others follow by id, ignoring case.
 */
class SavedCategoriesComparator(private val firstId: String) : Comparator<SavedCategory> {
    override fun compare(o1: SavedCategory, o2: SavedCategory): Int {
        val first1 = o1.id == firstId
        val first2 = o2.id == firstId
        return when {
            first1 && !first2 -> -1
            first2 && !first1 -> 1
            else -> String.CASE_INSENSITIVE_ORDER.compare(o1.id, o2.id)
        }
    }
}
