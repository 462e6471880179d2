/*
 * Turns a list of news-flash resources into full articles or home-page items, keeping in resource
 * order only the entries whose article or article base is present and not typed UNDEFINED; each
 * call builds a new list.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

class FlashesDataResponse(val newsFlashes: List<ResourceResponse>) {

    fun getArticles(): ArrayList<Article> {
        val articles = ArrayList<Article>()
        for (resource in newsFlashes) {
            val article = resource.article
            if (article != null && article.type != ArticleType.UNDEFINED) {
                articles.add(article)
            }
        }
        return articles
    }

    fun getHPItems(): List<HPItem> {
        val hpItems = ArrayList<HPItem>()
        for (resource in newsFlashes) {
            val articleBase = resource.articleBase
            if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                // Every kept flash becomes a NORMAL_WITHOUT_PHOTO item wrapping only its article
                // base, with the other six arguments left null.
                hpItems.add(HPItem(HPItemType.NORMAL_WITHOUT_PHOTO, articleBase, null, null, null, null, null, null))
            }
        }
        return hpItems
    }

}
