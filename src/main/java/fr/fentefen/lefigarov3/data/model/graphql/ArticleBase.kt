/*
 * Holds an article's summary fields and derives display and tracking values from them: a home-page
 * badge drawable, a section label, a share title with HTML removed and a Bundle of tracking
 * parameters. Each derived value is computed again on every read from the current fields, so
 * changes to var fields such as title or image show up on the next access.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.os.Bundle
import android.text.Html
import fr.fentefen.base.R
import fr.fentefen.lefigarov3.data.model.graphql.recipe.RecipeBaseInfo

open class ArticleBase(
    val id: String,
    var title: String,
    var subTitle: String?,
    var liveStatus: String? = null,
    val type: ArticleType,
    val internalType: ArticleInternalType = ArticleInternalType.UNDEFINED,
    val priority: PriorityType,
    val url: String,
    val isPremium: Boolean,
    val isPartner: Boolean? = false,
    var isRead: Boolean,
    val mainSection: Section?,
    var image: Image?,
    var mainMediaImage: String?,
    val mainMediaType: MediaType?,
    val videoDuration: Int = 0,
    val domain: String?,
    val poll: Poll?,
    val hotelReview: String?,
    val recipe: RecipeBaseInfo?,
    var updateTimestamp: Long,
    val createdTimestamp: Long
) {
    /**
     * The checks run in order and the first match wins: a STORY or TOPIC type beats any media
     * type, and a slide show beats video. Any other article keeps the transparent drawable, so the
     * getter still returns a usable resource.
     */
    val hpIcon: Int
        get() {
            var hpIcon = R.drawable.transparent_image
            when {
                type == ArticleType.STORY -> hpIcon = R.drawable.media_hp_story
                type == ArticleType.TOPIC -> hpIcon = R.drawable.media_hp_topic
                mainMediaType === MediaType.SLIDE_SHOW -> hpIcon = R.drawable.media_hp_slide_show
                mainMediaType != null && mainMediaType.isVideo() -> hpIcon = R.drawable.media_hp_video
            }
            return hpIcon
        }

    val label: String
        get() {
            return mainSection?.name ?: ""
        }

    /**
     * A FLASH article reports "flash" even when it is a partner, because FLASH is tested before
     * the partner check. A partner LIVE article reports "partenaire", not "live".
     */
    private val gtmPageCategory: String
        get() =
            when {
                type == ArticleType.FLASH -> "flash"
                isPartnerArticle -> "partenaire"
                type == ArticleType.LIVE -> "live"
                type == ArticleType.RECIPE -> "fiche"
                else -> "article"
            }

    /**
     * A new Bundle is built on every read, so a caller that edits it does not affect others; the
     * "source" entry holds null when domain is null.
     */
    val partFirebaseBundle: Bundle?
        get() {
            val bundle = Bundle()
            bundle.putString("articleTitle", shareTitle)
            bundle.putString("gId", id)
            bundle.putString("articleType", gtmPageCategory)
            bundle.putString("source", domain)
            bundle.putString("url", url)
            return bundle
        }

    /**
     * Uses the image URL when one is present and falls back to mainMediaImage when image or its
     * url is null.
     */
    val favouriteImage: String?
        get() = if (image?.url != null) image?.url else mainMediaImage

    /**
     * True only when the type is LIVE and the status matches LIVE_STATUS exactly, with case
     * counted.
     */
    val isLiveHp: Boolean
        get() = type == ArticleType.LIVE && liveStatus == LIVE_STATUS

    /**
     * A null isPartner counts as false.
     */
    val isPartnerArticle: Boolean
        get() = isPartner == true


    companion object {
        private const val LIVE_STATUS = "LIVE"
    }

    /**
     * Strips tags and decodes entities from the title, so "A &amp; <b>B</b>" becomes "A & B".
     */
    val shareTitle: String
        get() = Html.fromHtml(title).toString()
}
