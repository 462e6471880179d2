/*
 * Wraps a SectionResponse and forwards article and home-page item requests to it, always passing
 * true as the getHPItems flag.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem

internal class DataResponse(val section: SectionResponse) {

    val articles: ArrayList<Article>
        get() = section.articles

    fun getHPItems() : ArrayList<HPItem> {
        return section.getHPItems(true)
    }
    
}
