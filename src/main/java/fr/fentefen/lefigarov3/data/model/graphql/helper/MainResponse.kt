/*
 * Reads a section reply through its internal data: name gives null, and articles and getHPItems
 * give a new empty list, when data is missing.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

class MainResponse internal constructor(internal val data: DataResponse?) {

    val name: String?
        get() = data?.section?.name

    val articles: ArrayList<Article>
        get() = data?.articles ?: ArrayList()

    fun getHPItems(): ArrayList<HPItem> = data?.getHPItems() ?: ArrayList()
}
