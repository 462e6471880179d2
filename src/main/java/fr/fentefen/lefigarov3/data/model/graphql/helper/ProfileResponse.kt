/*
 * Wraps one ranked profile entry of home-page data and maps it onto article, article-base,
 * link-profile or home-page item models. The getters read the nested resource and overwrite its
 * title, image and, for the base, subtitle with the profile's own headline, image and standfirst.
 * Each getter recomputes on every read, and hPItem and articleBaseLinkProfile go through
 * articleBase, so they carry the same overwritten values.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBaseLinkProfile
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.LinkProfile

class ProfileResponse(
    @SerializedName("__typename") val type: String,
    val headline: String,
    val layout: String,
    val standfirst: String?,
    val image: Image?,
    val resource: ResourceResponse?,
    val url: String?
) {

    /**
     * Returns the HPItemType of the layout entry whose type string equals layout, or NORMAL if
     * none does. return@forEach only ends the current lambda call, so the loop goes on checking
     * the rest; since the type strings are distinct the result is unchanged.
     */
    private fun getHPItemType(): HPItemType {
        var itemType = HPItemType.NORMAL
        RankedElementLayoutType.values().forEach { rankedElementLayoutType ->
            if (rankedElementLayoutType.type == layout) {
                itemType = rankedElementLayoutType.hpItemType
                return@forEach
            }
        }
        return itemType
    }

    val article: Article? get() {
        val article = resource?.article
        article?.listTitle = headline
        article?.listImage = image
        return article
    }

    val articleBase: ArticleBase? get() {
        val articleBase = resource?.articleBase
        articleBase?.title = headline
        articleBase?.image = image
        articleBase?.subTitle = standfirst
        return articleBase
    }

    /**
     * With an article base present, wraps it. Otherwise, builds a link profile only when
     * __typename is "LinkProfile" and url is non-empty, carrying headline, url, standfirst and
     * image url. Any other type without a base gives null.
     */
    val articleBaseLinkProfile: ArticleBaseLinkProfile? get() {
        val articleBase = this.articleBase
        return if (articleBase == null) {
            if (type == RankedElementType.LINK.type && !url.isNullOrEmpty()) {
                ArticleBaseLinkProfile(
                    null, LinkProfile(
                        headline,
                        this.url,
                        standfirst,
                        image?.url
                    )
                )
            } else {
                null
            }
        } else {
            ArticleBaseLinkProfile(articleBase, null)
        }
    }

    /**
     * Null without an article base. A POLL article overrides the layout type, so layout
     * BIG_TITLE_BIG_PHOTO, which maps to EMPHASIS, still yields POLL for a poll.
     */
    val hPItem: HPItem? get() {
        val articleBase = this.articleBase
        var hpItem: HPItem? = null
        if (articleBase != null) {
            var hpItemType = getHPItemType()
            if (articleBase.type == ArticleType.POLL) {
                hpItemType = HPItemType.POLL
            }
            hpItem = HPItem(hpItemType, articleBase, null, null, null, null, null, null)
        }
        return hpItem
    }

}
