/*
 * Turns the ResourceResponse entries of a most-popular list into either full Article objects or
 * home-page items. Both accessors build a fresh list on every call, keep the source order, and
 * drop entries whose article is missing or whose type is ArticleType.UNDEFINED.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

internal class DataMostPopularResource(private val mostPopular: List<ResourceResponse>) {

    val articles: ArrayList<Article>
        get() {
            val articles = arrayListOf<Article>()
            mostPopular.forEach {
                val artObj = it.article
                if (artObj != null && artObj.type != ArticleType.UNDEFINED) {
                    // Sets a field on the shared Article: the list image comes from the main media
                    // image, or becomes null when there is no main media.
                    artObj.listImage = artObj.mainMedia?.image
                    articles.add(artObj)
                }
            }
            return articles
        }

    fun getHPItems(): List<HPItem> {
            val hpItems = arrayListOf<HPItem>()
            mostPopular.forEach {
                val artBase = it.articleBase
                if (artBase != null && artBase.type != ArticleType.UNDEFINED) {
                    // Each kept entry becomes a NORMAL item holding only its article base; the six
                    // other slots stay null.
                    hpItems.add(HPItem(HPItemType.NORMAL, artBase, null, null, null, null, null, null))
                }
            }
            return hpItems
        }

}
