/*
 * Holds one article's content, flags and metadata, and derives list, display, sharing and
 * analytics data from them on every access, with nothing cached. getContentValues turns an article
 * into a database row: several plain columns, a JSON list summary built from articleBase, and the
 * whole object as JSON. Companion newInstance rebuilds an article from such a row, preferring the
 * full JSON and falling back to a few columns. The analytics bundles and the metadata map share
 * geSection, gTMPageCategory, shareTitle and isPremium(), so a change to one of these shows up in
 * all of them. Ad, sponsored widget and report-mistake decisions combine the article's type, its
 * flags and magazine layout with global state held in CommonsBase.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import fr.fentefen.base.R
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.data.graphql.WearArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Recipe
import fr.fentefen.lefigarov3.utils.UtilsBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

/**
 * Every constructor parameter has a default, which lets newInstance build a partial article from
 * only id, title, url, mainSection and addId; the private isPremium field is read only through
 * isPremium(), which may override it.
 */
class Article constructor(
    var id: String = "",
    var title: String = "",
    val subTitle: String = "",
    val liveStatus: String? = null,
    val type: ArticleType = ArticleType.UNDEFINED,
    val priority: PriorityType = PriorityType.UNDEFINED,
    val tickerCategory: TickerCategoryType = TickerCategoryType.UNDEFINED,
    var url: String = "",
    val domain: String? = null,
    private val isPremium: Boolean = false,
    val adsActivated: Boolean = true,
    val sponsoredWidget: Boolean = true,
    var isRead: Boolean = false,
    var favouriteTimestamp: Long = 0,
    val mainSection: Section? = null,
    val mainMedia: Media? = null,
    val parts: List<BodyItem>? = null,
    val authors: List<Author> = ArrayList<Author>(),
    val byLine: String? = null,
    val tags: List<String> = ArrayList<String>(),
    val partnerNew: PartnerNew? = null,
    val hotel: Hotel? = null,
    val poll: Poll? = null,
    val recipe: Recipe? = null,
    val analytics: List<String> = ArrayList<String>(),
    var recommendedArticles: List<Link>? = null,
    val commentCount: Int = 0,
    val isCommentAllowed: Boolean = false,
    val shareCount: Int = 0,
    val topicUrl: String? = null,
    val topicName: String? = null,
    var lastTimeAccessedTimestamp: Long = 0,
    val createdTimestamp: Long = 0,
    val modifiedTimestamp: Long = 0,
    val addId: String = "",
    val layout: String? = null,
    val isTableOfContentsEnabled: Boolean = false)
{
    /**
     * Exposes addId under a second name without storing anything separately.
     */
    val adsId: String?
        get() = addId
    /**
     * When set, replaces title in the articleBase summary that is saved to the database.
     */
    var listTitle: String? = null
    /**
     * Passed as the image of the articleBase summary, independent of mainMedia.
     */
    var listImage: Image? = null
    /**
     * Persisted as the is_fully_read column by getContentValues.
     */
    var isFullyRead: Boolean = false
    var hadIssuesDuringDownloading: Boolean = false

    /**
     * @return all the Authors separated by comma.
     */
    private val allAuthorsString: String
        get() {
            // byLine is used only when the authors list is empty; if authors exist but all names
            // are blank the result is "", and authors [A, "", B] give "A, B".
            if (authors.isNotEmpty()) {
                val names: ArrayList<String> = ArrayList<String>()
                for (a in authors) {
                    if (!TextUtils.isEmpty(a.name))
                        names.add(a.name)
                }
                return TextUtils.join(", ", names)
            } else {
                if (!TextUtils.isEmpty(byLine))
                    return byLine!!
            }
            return ""
        }

    /**
     * @return basic Article.
     */
    private  val articleBase: ArticleBase
        get() = ArticleBase(
                id,
                if (listTitle != null) listTitle!! else title,
                subTitle,
                liveStatus,
                type,
                internalType,
                priority,
                url,
                isPremium(),
                isPartnerArticle,
                isRead,
                mainSection,
                listImage,
                mainMedia?.image?.url,
                mainMedia?.type,
                mainMedia?.duration ?: 0,
                domain,
                poll,
                hotel?.score,
                recipe?.recipeBaseInfo,
                modifiedTimestamp,
                createdTimestamp
    )

    /**
     * Adds the raw lengths of the body texts, HTML markup included, with null texts counting 0; it
     * feeds articleLength in the full analytics bundle.
     */
    private val articleLength: Int
        get() {
            var length = 0
            if (parts != null) {
                for (bodyItem in parts) {
                    length += bodyItem.text?.length ?: 0
                }
            }
            return length
        }

    /**
     * True for partner articles and for LIVE or HOTEL types, whatever the other fields hold.
     */
    val isFirebaseContentView: Boolean
        get() = isPartnerArticle ||  type == ArticleType.LIVE || type == ArticleType.HOTEL

    /**
     * @return the type of Article only for GTM tracking.
     */
    private val gTMPageCategory: String
        get() {
            // Magazine layout takes precedence over type, so a LIVE article with MAGAZINE layout
            // reports "magazine"; the partner check applies only to unlisted types, so a partner
            // FLASH still gives "flash".
            if (isMagazine)
                return "magazine"
            return when (type) {
                ArticleType.FLASH -> "flash"
                ArticleType.LIVE -> "live"
                ArticleType.RECIPE -> "fiche"
                ArticleType.HOTEL -> "hotel"
                else -> if (isPartnerArticle) "partenaire" else "article"
            }
        }

    /**
     * @return the first analytics value, if any.
     */
    val label: String?
        get() = if (analytics.isNotEmpty()) analytics[0] else null
    /**
     * Starts from the type's default and lets the main media override it; slide show is checked
     * before video, so it yields DIAPORAMA even if the type also counted as video.
     */
    private  val internalType: ArticleInternalType
        get() {
            var internalType = type.defaultInternalType
            if (mainMedia?.type == MediaType.SLIDE_SHOW)
                internalType = ArticleInternalType.DIAPORAMA
            else if (mainMedia?.type?.isVideo() == true)
                internalType = ArticleInternalType.VIDEO
            return internalType
        }

    /**
     * @return the plain text of all the body items, one per line.
     */
    private val text: String
        get() {
            // Each non-null item text is converted from HTML and prefixed with a newline, so items
            // "a" and "b" give "\na\nb", and the first character is dropped below to leave "a\nb".
            var fullText = ""
            if (parts != null) {
                for (item in parts) {
                    if (item.text != null)
                        fullText = fullText + "\n" + Html.fromHtml(item.text)
                }
            }
            // drop the leading line separator
            if (fullText.isNotEmpty())
                fullText = fullText.substring(1)
            return fullText
        }

    /**
     * @return the headings to show in the table of contents, if it is enabled.
     */
    val allHeaders: List<String>
        get() {
            // Empty whenever the table of contents is disabled, even if headings exist; otherwise
            // it keeps, in body order, HEADING items with non-empty text and showHeaderInSummary
            // set.
            val headers = ArrayList<String>()
            if (parts != null && isTableOfContentsEnabled) {
                for (item in parts) {
                    if (item.type == BodyItemType.HEADING) {
                        if (item.text?.isNotEmpty() == true && item.showHeaderInSummary)
                            headers.add(item.text!!)
                    }
                }
            }
            return headers
        }

    /**
     * @return all the photos of the main media, the body and the hotel reviews, without duplicated urls.
     */
    val allPhotoMedia: List<PhotoItem>
        get() {
            // urls records every url already added so that the first occurrence wins; the order of
            // sources is main media, body items, hotel main review, then the other hotel reviews.
            val photos = ArrayList<PhotoItem>()
            val urls = ArrayList<String>()
            // The main media counts only when it is PHOTO or SLIDE_SHOW; its slide show list is
            // preferred, and the single image is wrapped with the media caption and credit only
            // when there are no slides.
            if (mainMedia != null && (mainMedia.type == MediaType.PHOTO || mainMedia.type == MediaType.SLIDE_SHOW)) {
                if (!mainMedia.slideShow.isNullOrEmpty()) {
                    for (photo in mainMedia.slideShow!!) {
                        if (photo.image.url.isNotEmpty() && !urls.contains(photo.image.url)) {
                            photos.add(photo)
                            urls.add(photo.image.url)
                        }
                    }
                } else if (mainMedia.image?.url?.isNotEmpty() == true && !urls.contains(mainMedia.image!!.url)) {
                    photos.add(PhotoItem(mainMedia.caption, mainMedia.credit, mainMedia.image!!))
                    urls.add(mainMedia.image!!.url)
                }
            }
            if (parts != null) {
                for (item in parts) {
                    // Items other than PHOTO and SLIDE_SHOW contribute nothing.
                    if (item.type != BodyItemType.PHOTO && item.type != BodyItemType.SLIDE_SHOW)
                        continue
                    // When an item has slides, its own image is ignored because of the continue
                    // below.
                    if (!item.slides.isNullOrEmpty()) {
                        for (photo in item.slides!!) {
                            if (photo.image.url.isNotEmpty() && !urls.contains(photo.image.url)) {
                                photos.add(photo)
                                urls.add(photo.image.url)
                            }
                        }
                        continue
                    }
                    // The item's caption and credit are attached to its single image, which is
                    // skipped when its url is empty or already taken.
                    if (item.image?.url?.isNotEmpty() == true && !urls.contains(item.image!!.url)) {
                        photos.add(PhotoItem(item.caption, item.credit, item.image!!))
                        urls.add(item.image!!.url)
                    }
                }
            }
            // Hotel review photos are collected only for HOTEL articles that carry a hotel.
            if (type == ArticleType.HOTEL && hotel != null) {
                if (hotel.mainReview?.bodyItems != null) {
                    for (item in hotel.mainReview!!.bodyItems!!) {
                        if (item.type != BodyItemType.PHOTO && item.type != BodyItemType.SLIDE_SHOW)
                            continue
                        if (!item.slides.isNullOrEmpty()) {
                            for (photo in item.slides!!) {
                                if (photo.image.url.isNotEmpty() && !urls.contains(photo.image.url)) {
                                    photos.add(photo)
                                    urls.add(photo.image.url)
                                }
                            }
                            continue
                        }
                        if (item.image?.url?.isNotEmpty() == true && !urls.contains(item.image!!.url)) {
                            photos.add(PhotoItem(item.caption, item.credit, item.image!!))
                            urls.add(item.image!!.url)
                        }
                    }
                }
                // Each other review follows the same rule as the main review; reviews without body
                // items are skipped.
                if (hotel.otherReviews != null) {
                    for (review in hotel.otherReviews!!) {
                        if (review.bodyItems == null)
                            continue
                        for (item in review.bodyItems!!) {
                            if (item.type != BodyItemType.PHOTO && item.type != BodyItemType.SLIDE_SHOW)
                                continue
                            if (!item.slides.isNullOrEmpty()) {
                                for (photo in item.slides!!) {
                                    if (photo.image.url.isNotEmpty() && !urls.contains(photo.image.url)) {
                                        photos.add(photo)
                                        urls.add(photo.image.url)
                                    }
                                }
                                continue
                            }
                            if (item.image?.url?.isNotEmpty() == true && !urls.contains(item.image!!.url)) {
                                photos.add(PhotoItem(item.caption, item.credit, item.image!!))
                                urls.add(item.image!!.url)
                            }
                        }
                    }
                }
            }
            return photos
        }

    /**
     * @return Author if ONLY one author is present.
     */
    val author: Author?
        get() {
            // Null for zero or several authors, and also when the only author has a null or empty
            // id.
            if (authors.size == 1 && (authors[0].id?.isNotEmpty() == true)) {
                return authors[0]
            }
            return null
        }

    /**
     * @return returns all the Authors separated by comma. If there are more than 5 of them then only first 5 are displayed
     * followed by ... at the 6th position.
     */
    val authorsString: String
        get() {
            // Only non-empty names count toward the limit; seven named authors give "A, B, C, D,
            // E, ...", while exactly five give no ellipsis.
            if (authors.isNotEmpty()) {
                val names = ArrayList<String>()
                var index = 0
                for (a in authors) {
                    if (TextUtils.isEmpty(a.name))
                        continue
                    if (index >= 5) {
                        names.add("...")
                        break
                    }
                    names.add(a.name)
                    index++
                }
                return TextUtils.join(", ", names)
            } else {
                if (!TextUtils.isEmpty(byLine))
                    return byLine!!
            }
            return ""
        }

    /**
     * The stop test compares named authors against the full list size, so [A, B, C] gives "A, B",
     * [A, "", C] gives "A, C" because the blank one is never counted, and a single author is
     * returned whole since index never equals 0 after the increment.
     */
    val authorsWithoutLast: String
        get() {
            if (authors.isNotEmpty()) {
                val names = ArrayList<String>()
                var index = 0
                for (a in authors) {
                    if (TextUtils.isEmpty(a.name))
                        continue
                    names.add(a.name)
                    index++
                    if (index == (authors.size - 1))
                        break
                }
                return TextUtils.join(", ", names)
            } else {
                if (!TextUtils.isEmpty(byLine))
                    return byLine!!
            }
            return ""
        }

    /**
     * Column names here must match those read back by newInstance (_id, title, url, main_section,
     * add_id, json_data).
     */
    fun getContentValues(currentTimestamp: Long): ContentValues{
        val values = ContentValues()
        values.put("_id", id)
        values.put("type", type.toString())
        values.put("title", title)
        values.put("sub_title", subTitle)
        values.put("favourite_timestamp", favouriteTimestamp)
        values.put("modified_timestamp", modifiedTimestamp)
        values.put("is_read", isRead)
        values.put("add_id", addId)
        values.put("is_fully_read", isFullyRead)
        // An article never accessed (timestamp 0 or less) is stamped with the caller's current
        // time instead.
        values.put("last_access_timestamp",
                if (lastTimeAccessedTimestamp > 0) lastTimeAccessedTimestamp else currentTimestamp)
        values.put("url", url)
        val gson = CommonsLowerBase.sGson
        values.put("main_section", gson.toJson(mainSection))
        // The summary is serialised separately and uses listTitle over title when listTitle is
        // set.
        values.put("article_base", gson.toJson(articleBase))
        // The whole object is stored as JSON; newInstance prefers this column over the individual
        // ones.
        values.put("json_data", gson.toJson(this))
        return values
    }

    /**
     * @return whether this Article belongs to the Bourse domain.
     */
    private val isBoursePremium: Boolean
        get() = BOURSE_PREMIUM_ARTICLE == domain

    /**
     * The three levels come from analytics positions 0 to 2 and stay null when that entry is
     * missing; tags are added only up to three.
     */
    public fun getFullFirebaseBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("gId", id)
        bundle.putString("source", domain)
        bundle.putString("level1", geSection(0))
        bundle.putString("level2", geSection(1))
        bundle.putString("level3", geSection(2))
        if (tags.isNotEmpty())
            bundle.putString("tag1", tags[0])
        if (tags.size > 1)
            bundle.putString("tag2", tags[1])
        if (tags.size > 2)
            bundle.putString("tag3", tags[2])
        bundle.putString("publishedOn", UtilsBase.getOriginalDateFromTimestamp(createdTimestamp))
        bundle.putString("modifiedOn", UtilsBase.getOriginalDateFromTimestamp(modifiedTimestamp))
        bundle.putString("modifiedOn", UtilsBase.getOriginalDateFromTimestamp(modifiedTimestamp))
        // The title is HTML-stripped, and the same page category value fills both articleType and
        // pageCategory.
        bundle.putString("articleTitle", shareTitle)
        bundle.putString("articleType", gTMPageCategory)
        bundle.putInt("articleLength", articleLength)
        bundle.putString("pageCategory", gTMPageCategory)
        bundle.putString("url", url)
        // Content state is "ferme" only when the article is premium and restricted content cannot
        // be shown; otherwise it is "ouvert".
        bundle.putString("articleContentType", if (this.isPremium()) "payant" else "gratuit")
        bundle.putString("articleContentState", if (this.isPremium() && !UtilsBase.canShowRestrictedContent()) "ferme" else "ouvert")
        return bundle
    }

    /**
     * Base bundle reused by getPartFirebaseBundle and getPartFirebaseBundleForShare, which each
     * add their own keys to it.
     */
    public fun getPartFirebaseForImageViewBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("articleTitle", shareTitle)
        bundle.putString("gId", id)
        bundle.putString("url", url)
        bundle.putString("level1", geSection(0))

        return bundle
    }

    /**
     * Adds the page category and the domain to the base image-view bundle.
     */
    public fun getPartFirebaseBundle(): Bundle? {
        val bundle = getPartFirebaseForImageViewBundle()
        bundle.putString("articleType", gTMPageCategory)
        bundle.putString("source", domain)
        return bundle
    }

    /**
     * Repeats the id under item_id and the page category under content_type.
     */
    public fun getPartFirebaseBundleForShare(): Bundle? {
        val bundle = getPartFirebaseForImageViewBundle()
        bundle.putString("item_id", id)
        bundle.putString("content_type", gTMPageCategory)
        bundle.putString("source", domain)

        return bundle
    }

    /**
     * Carries only the title and the two premium values, computed as in the full bundle.
     */
    public fun getSummaryFirebaseBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("articleTitle", shareTitle)
        bundle.putString("articleContentType", if (this.isPremium()) "payant" else "gratuit")
        bundle.putString("articleContentState", if (this.isPremium() && !UtilsBase.canShowRestrictedContent()) "ferme" else "ouvert")
        return bundle
    }

    /**
     * @return the data of this Article for the wear app.
     */
    val wearArticleBase: WearArticleBase
        get() {
            // Text is the HTML-free body joined line by line; restricted follows isPremium(), so
            // Bourse articles depend on configuration; the default image may be null when there is
            // no main media image.
            val base = WearArticleBase()
            base.setId(id)
            base.setUrl(url)
            base.setTitle(title)
            base.setSubTitle(subTitle)
            base.setRestricted(isPremium())
            base.setText(text)
            base.setDateCreated(createdTimestamp)
            base.setDefaultImage(mainMedia?.image?.url)
            return base
        }

    /**
     * @return all the String to be shared with Intent.
     */
    fun getFullShareText(context: Context): String {
        // The long form is built only for RECIPE articles on the cuisine build: title, chef if
        // non-empty, subtitle stripped of HTML and trimmed, download text, then the url; every
        // other case is the title and url on two lines, and both carry the same query string.
        return if (type == ArticleType.RECIPE && CommonsBase.IS_CUISINE_BUILD) {
            var text = "$shareTitle\n\n"
            if (recipe?.chef != null && recipe?.chef?.isNotEmpty() == true) text += recipe?.chef + "\n\n"
            if (subTitle.isNotEmpty()) text += Html.fromHtml(subTitle).toString().trim() + "\n\n"
            text += context.getString(R.string.download_app_text) + "\n\n"
            text + url + "?utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe"
        }
        else "$shareTitle\n$url?utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe"
    }

    /**
     * @return collects all the available meta data of this Article in a Map.
     */
    fun getOnePlusXMap(): HashMap<String, Any?> {
        // Level keys are always present, possibly with null values, while tag keys appear only
        // when that tag exists; the page category is fixed to "article" here, unlike the bundles.
        val map = HashMap<String, Any?>()
        map["page_attr_articleid"] = id
        map["page_attr_domain"] = domain
        map["page_attr_level1"] = geSection(0)
        map["page_attr_level2"] = geSection(1)
        map["page_attr_level3"] = geSection(2)
        if (tags.isNotEmpty())
            map.put("page_attr_tagname1", tags[0])
        if (tags.size > 1)
            map.put("page_attr_tagname2", tags[1])
        if (tags.size > 2)
            map.put("page_attr_tagname3", tags[2])
        map["page_attr_page_title"] = shareTitle
        map["page_attr_pagecategory"] = "article"
        map["page_attr_url_cleaned"] = url
        map["page_attr_author"] = allAuthorsString
        map["page_attr_subscriptioncontentstate"] = if (this.isPremium() && !UtilsBase.canShowRestrictedContent()) "ferme" else "ouvert"
        map["page_attr_subscriptioncontenttype"] = if (this.isPremium()) "payant" else "gratuit"

        return map
    }

    /**
     * @return the title without colons.
     */
    val normalizedTitle: String
        get() = title.replace(":", "")

    /**
     * @param position index in the analytics values.
     * @return analytics value at this position in String format, or null if not present.
     */
    private fun geSection(position: Int): String? {
        // The size check returns null rather than throwing when analytics has fewer entries than
        // position.
        return if (analytics.size > position) analytics[position] else null
    }

    /**
     * @return the ingredients list of the recipe, if any.
     */
    val ingredientsList: String?
        get() = recipe?.getIngredientsList(title)

    /**
     * @return the name of the main section.
     */
    val mainLabel: String?
        get() = mainSection?.name

    /**
     * @return the title with html converted to plain text.
     */
    val shareTitle: String
        get() = Html.fromHtml(title).toString()

    /**
     * @return the name of the last Author.
     */
    val lastAuthor: String
        get() = authors[authors.size - 1].name

    /**
     * @return returns true if the article has a favourite timestamp.
     */
    val isFavourite: Boolean
        get() = favouriteTimestamp > 0

    /**
     * True only with two or more authors, blank names included.
     */
    val isMultiAuthor: Boolean
        get() = authors.size > 1

    /**
     * @return whether this Article belongs to madame then true else false.
     */
    val isMadameDomain: Boolean
        get() = MADAME_DOMAIN == domain

    /**
     * Returns as soon as any body part is a paywall paragraph, and false when parts is null.
     */
    fun isTherePaywallBodyItem(): Boolean {
        if (parts != null)
            for (part in parts) {
                if (part.type == BodyItemType.PARAGRAPH_WITH_PAYWALL)
                    return true
            }
        return false
    }

    /**
     * adsActivated is consulted only for ARTICLE type; premium articles lose ads only while
     * sIsArticleRestricted is set, and magazines never show them.
     */
    fun canDisplayAds(): Boolean {
        // Even if the Activity allows ad but the article-info doesn't then we stop ads for this Article
        return (type != ArticleType.ARTICLE || adsActivated)
                // Here we stop premium Articles from showing ads
                && (!isPremium() || !CommonsBase.sIsArticleRestricted)
                && !isMagazine
    }

    /**
     * Same as canDisplayAds without the premium check.
     */
    fun canDisplayAdsForPremiumUsers(): Boolean {
        return (type != ArticleType.ARTICLE || adsActivated)
                && !isMagazine
    }

    /**
     * @return returns whether if Premium then according to Bourse conditions or logically.
     */
    fun isPremium(): Boolean {
        // For the Bourse domain the configuration flag replaces the article's own premium flag
        // entirely, in either direction.
        return if (isBoursePremium)
            CommonsBase.sConfiguration.isBoursePaywallDisplayed
        else
            isPremium
    }

    /**
     * @return true when reporting a mistake is available.
     */
    fun canShowReportMistake(context: Context): Boolean {
        // Requires a network; FLASH articles always qualify, other types only when the
        // configuration enables it.
        return UtilsBase.isNetworkAvailable(context)
                && (type == ArticleType.FLASH || CommonsBase.sConfiguration.isEnableReportIssueAlsoForArticles)
    }

    /**
     * @param context
     * @return whether the 'report issue' is available in the bottom of an article.
     */
    fun canShowReportMistakeInBodyOfArticle(context: Context): Boolean {
        // Adds that the body must be readable: a free article, or restricted content that the user
        // may see.
        return (!isPremium() || UtilsBase.canShowRestrictedContent()) && canShowReportMistake(context)
    }

    /**
     * sponsoredWidget is consulted only for ARTICLE type, and magazines never show the widget.
     */
    fun canShowSponsoredWidget(): Boolean {
        return (type != ArticleType.ARTICLE || sponsoredWidget) && !isMagazine
    }

    /**
     * Partner status depends only on partnerNew being present.
     */
    val isPartnerArticle: Boolean
        get() = partnerNew != null

    /**
     * Exact, case-sensitive comparison with the layout string; a null layout is not a magazine.
     */
    val isMagazine: Boolean
        get() = MAGAZINE_LAYOUT == layout

    /**
     * These constants are compared for exact equality with domain and layout.
     */
    companion object {
        private const val BOURSE_PREMIUM_ARTICLE = "BOURSE"
        private const val MADAME_DOMAIN = "MADAME"
        private const val MAGAZINE_LAYOUT = "MAGAZINE"

        /**
         * Creates a new instance of Article from its json data or, if absent, from its main section and other fields.
         *
         * @param cursor a database row of an article
         * @return reconstructed object of Article
         */
        fun newInstance(cursor: Cursor): Article? {
            // The row is first turned into a map, so absent columns read as null.
            var article: Article? = null
            val map = UtilsLowerBase.getHashtable(cursor)
            // When json_data exists the whole article comes from it and the other columns are
            // ignored.
            if (map["json_data"] != null) {
                article = CommonsLowerBase.sGson.fromJson(map["json_data"] as String?, Article::class.java)
            } else {
                // Fallback path: the main section is parsed only when its JSON is non-empty.
                val mainSectionJson: String? = map["main_section"] as String?
                val mainSection = if (mainSectionJson?.isNotEmpty() == true)
                    CommonsLowerBase.sGson.fromJson(map["main_section"] as String?, Section::class.java)
                else
                    null

                // Only id, title, url, mainSection and addId are restored; every other field keeps
                // its constructor default, so isRead, favouriteTimestamp and isFullyRead come back
                // false or 0.
                article = Article(
                        if (map["_id"] != null) map["_id"] as String else "",
                        if (map["title"] != null) map["title"] as String else "",
                        url = if (map["url"] != null) map["url"] as String else "",
                        mainSection = mainSection,
                        addId = if (map["add_id"] != null) map["add_id"] as String else ""
                )
            }
            // Holds either the parsed JSON or the partial article built from the columns.
            return article
        }
    }
}
