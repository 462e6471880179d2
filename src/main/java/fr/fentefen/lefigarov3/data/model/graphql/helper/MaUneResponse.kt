/*
 * Narrows a home-page response to the sections whose id the caller asks for and turns their
 * resources into articles, gallery items or list items. Each method reads only data?.sections and
 * treats a null data, section list or resource list as nothing to add. Resources whose article or
 * article base is missing or typed UNDEFINED are dropped. The grid and list builders also drop an
 * article id already taken from an earlier section, then sort their items by creation timestamp,
 * newest first.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.TextUtils
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject

class MaUneResponse(val data: MaUneData?) {

    inner class MaUneData(val sections: List<MaUneSectionResponse>?)

    /**
     * Walks sections in response order, not in the order of ids, and keeps a section only if its
     * id is in ids. There is no duplicate check here, so an article held by two matching sections
     * is added twice.
     */
    fun getArticles(ids: List<String>): ArrayList<Article> {
        val articles = ArrayList<Article>()
        data?.sections?.let {
            it.forEach { maUneSection ->
                maUneSection?.resourcesContent?.let { resourceList ->
                    if (ids.contains(maUneSection.getId())) {
                        resourceList.forEach { resource ->
                            val article = resource.article
                            if (article != null && article.type != ArticleType.UNDEFINED) {
                                // Each kept article's list image is overwritten with its main
                                // media image, or with null when it has no main media.
                                article.listImage = article.mainMedia?.image
                                articles.add(article)
                            }
                        }
                    }
                }
            }
        }
        return articles
    }

    /**
     * Builds one GALLERY item per matching section in the order of ids. Example: ids ["a","b"],
     * section b holds articles 1 and 2, section a holds 2 and 3, so a gets [2,3] and b gets [1].
     * An id repeated in ids finds every article already used and yields no second item.
     */
    fun getGridItems(ids: List<String>): List<HPItem> {
        val items = ArrayList<HPItem>()
        // ids of articles already added, so an article shows only once across sections
        val articleIds = ArrayList<String>()
        data?.sections?.let {
            ids.forEach { id ->
                it.forEach { maUneSection ->
                    maUneSection?.resourcesContent?.let { resourceList ->
                        if (id == maUneSection.getId()) {
                            val articleBaseList = ArrayList<ArticleBase>()
                            resourceList.forEach { resource ->
                                val articleBase = resource.articleBase
                                if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                                    if (!articleIds.contains(articleBase.id)) {
                                        articleIds.add(articleBase.id)
                                        articleBaseList.add(articleBase)
                                    }
                                }
                            }
                            // A section whose articles were all filtered out or already used by an
                            // earlier section yields no item.
                            if (articleBaseList.size > 0) {
                                // The section url is attached as a link object only when it is
                                // non-empty; otherwise the item gets null there.
                                val otherObject = if (!TextUtils.isEmpty(maUneSection.getUrl())) {
                                    OtherHpItemObject(null, maUneSection.getUrl(), false)
                                } else {
                                    null
                                }
                                val item = HPItem(
                                    HPItemType.GALLERY,
                                    null,
                                    articleBaseList,
                                    null,
                                    maUneSection.getName(),
                                    null,
                                    maUneSection.getId(),
                                    otherObject
                                )
                                items.add(item)
                            }

                        }
                    }
                }
            }
        }
        // Descending by the article's creation timestamp; Kotlin sorts null keys after all others
        // here, and the sort is stable, so equal keys keep build order.
        if (items.size > 1) {
            items.sortByDescending { it.article?.createdTimestamp }
        }
        return items
    }

    /**
     * Unlike getGridItems, walks sections in response order and emits one NORMAL item per unique
     * article base, so an article held by two matching sections appears once, from the first
     * section that holds it.
     */
    fun getListItems(ids: List<String>): List<HPItem> {
        val items = ArrayList<HPItem>()
        // ids of articles already added, so an article shows only once across sections
        val articleIds = ArrayList<String>()
        data?.sections?.let {
            it.forEach { maUneSection ->
                maUneSection?.resourcesContent?.let { resourceList ->
                    if (ids.contains(maUneSection.getId())) {
                        resourceList.forEach { resource ->
                            val articleBase = resource.articleBase
                            if (articleBase != null && articleBase.type != ArticleType.UNDEFINED) {
                                if (!articleIds.contains(articleBase.id)) {
                                    articleIds.add(articleBase.id)
                                    val item = HPItem(HPItemType.NORMAL, articleBase, null, null, null, null, null, null)
                                    items.add(item)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same ordering as the grid items: newest timestamp first, null timestamps last, ties kept
        // in build order.
        if (items.size > 1) {
            items.sortByDescending { it.article?.createdTimestamp }
        }
        return items
    }

}
