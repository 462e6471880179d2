/*
 * Wraps a section's fields and hands article and home-page item lists to its ranking. When there
 * is no ranking, it returns a new empty list.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.Media

class SectionResponse(
    val name: String?,
    val ranking: RankingResponse?,
    val adAppNexus: GraphQLAd?,
    val layout: String?,
    val headline: String?,
    val subhead: String?,
    val standfirst: String?,
    val mainMedia: Media?,
    val url: String?,
    val partners: List<PartnerResponse>?
) {

    val isMagazine: Boolean get() {
        // Only the exact uppercase value MAGAZINE matches, so null or other casing gives false.
        return layout == "MAGAZINE"
    }

    val adId: String? get() {
        // This is null when there is no ad object or the ad carries no id.
        return adAppNexus?.adId
    }

    val articles: ArrayList<Article> get() {
        ranking?.getArticles()?.let {
            return it
        }
        return ArrayList()
    }

    fun getHPItems(modifyFirstItem: Boolean): ArrayList<HPItem> {
        ranking?.getHPItems(modifyFirstItem)?.let {
            return it
        }
        return ArrayList()
    }
}
