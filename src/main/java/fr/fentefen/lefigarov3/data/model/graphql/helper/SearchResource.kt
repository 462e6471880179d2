/*
 * Turns a list of resource responses into articles, home-page items or a single zoom item. Each
 * keeps only non-null entries whose type is not UNDEFINED, in list order.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class SearchResource(val elements: List<ResourceResponse>) {

    val articles: ArrayList<Article> get() {
        val listOfArticle = ArrayList<Article>()
        for (item in elements) {
            val element = item.article
            if (element != null && element.type != ArticleType.UNDEFINED) {
                // Sets listImage to the main media's image, or to null when there is no main
                // media.
                element.listImage = element.mainMedia?.image
                listOfArticle.add(element)
            }
        }

        return listOfArticle
    }

    fun getHPItems(): ArrayList<HPItem> {
        val hpItems = ArrayList<HPItem>()

        for (item in elements) {
            val element = item.articleBase
            if (element != null && element.type != ArticleType.UNDEFINED) {
                // Polls keep their own item type, and every other accepted type becomes NORMAL.
                val type = if(element.type == ArticleType.POLL) HPItemType.POLL else HPItemType.NORMAL
                hpItems.add(HPItem(type, element, null, null, null, null, null, null))
            }
        }
        return hpItems
    }

    val newsHPItem: HPItem get() {
        val newsArticles = ArrayList<ArticleBase>()

        for (item in elements) {
            val element = item.articleBase
            if (element != null && element.type != ArticleType.UNDEFINED) {
                newsArticles.add(element)
            }
        }

        // All accepted articles go into one ZOOM item. When none are accepted, the item still
        // exists and its list is empty.
        return HPItem(HPItemType.ZOOM, null, newsArticles, null, null, null, null, null)
    }
}
