/*
 * Converts a tag's resource responses into articles or NORMAL home-page items, keeping only
 * non-null entries whose type is not UNDEFINED, in their original order.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class TagResource(val resourcesContent: List<ResourceResponse>) {
    val articles: ArrayList<Article> get() {
        val listOfArticle = arrayListOf<Article>()
        resourcesContent.mapNotNull { it.article }
            .filter { it.type != ArticleType.UNDEFINED }
            .forEach {
                // Sets listImage from the main media's image, or to null when no main media is
                // present.
                it.listImage = it.mainMedia?.image
                listOfArticle.add(it)
            }
        return listOfArticle
    }

    fun getHPItems(): ArrayList<HPItem> {
        val hpItems = ArrayList<HPItem>()

        for (item in resourcesContent) {
            val element = item.articleBase
            if (element != null && element.type != ArticleType.UNDEFINED) {
                // Unlike SearchResource, polls are not given the POLL type here.
                hpItems.add(HPItem(HPItemType.NORMAL, element, null, null, null, null, null, null))
            }
        }

        return hpItems
    }
}
