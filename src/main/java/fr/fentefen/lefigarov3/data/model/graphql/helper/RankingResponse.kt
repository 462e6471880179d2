/*
 * Flattens a ranking's elements into one list of articles or one list of home-page items, joining
 * each element's output in element order.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

class RankingResponse internal constructor(internal val elements: List<ElementResponse>) {

    fun getArticles(): ArrayList<Article> {
        val articles = ArrayList<Article>()
        for (item in elements) {
            articles.addAll(item.getArticles())
        }
        return articles
    }

    fun getHPItems(modifyFirstItem: Boolean): ArrayList<HPItem> {
        val items = ArrayList<HPItem>()
        var afterEventItem = false
        elements.forEachIndexed { index, item ->
            if (index == 0 && item.isEventElementType) afterEventItem = true
            // the first element, or the second one when the first is an event, gets medium media
            val enableMediumMedia = index == 0 || (index == 1 && afterEventItem)
            // This is true only while nothing has been added yet. If the first element yields no
            // items, the flag passes on to the next element: with elements [A, B] where A yields
            // none, B receives it.
            val modifyCurrentItem = items.size == 0 && modifyFirstItem
            items.addAll(item.getHPItems(modifyCurrentItem, enableMediumMedia))
        }
        return items
    }

    fun wasAnyItemPossiblyNotSupported() = elements.isNotEmpty()
}
