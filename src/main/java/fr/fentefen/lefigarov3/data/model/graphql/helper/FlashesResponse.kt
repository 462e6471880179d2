/*
 * Wraps a flashes reply; with no data, articles and getHPItems return empty lists, and getHPItems
 * always builds a new ArrayList.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

class FlashesResponse(val data: FlashesDataResponse?) {

    val articles: ArrayList<Article>
        get() = data?.getArticles() ?: ArrayList()

    fun getHPItems(): ArrayList<HPItem> = ArrayList(data?.getHPItems() ?: emptyList())
}
