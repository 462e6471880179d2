/*
 * Maps one GraphQL element, identified by its __typename, onto Article lists and home-page items
 * (HPItem). Three private lookups turn raw strings into enums, each with a default when nothing
 * matches: __typename gives a RankedElementType, layout gives an HPItemType through
 * RankedElementLayoutType, and blockLayout gives a BlockLayoutType. getArticles collects articles
 * from the profiles and the single resource. getHPItems takes one of three branches: a single
 * resource, a list of profiles laid out by block layout, or an empty element built from its own
 * fields. Both methods return an empty list for an unknown typename, and both set fields on the
 * article objects they return.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBaseLinkProfile
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject

/**
 * Gson reads type from the JSON __typename key, and it selects the RankedElementType; which of the
 * other optional fields are used depends on the branch taken.
 */
internal class ElementResponse(@SerializedName("__typename") val type: String,
                               val blockLayout: String?,
                               val layout: String?,
                               val title: String?,
                               val format: String?,
                               val url: String?,
                               val headline: String?,
                               val skin: String?,
                               val image: Image?,
                               val profiles: List<ProfileResponse>?,
                               val resource: ResourceResponse?
) {

    /**
     * Prefers title and falls back to headline; it is null only when both are null, and an empty
     * title is kept without falling back.
     */
    private val finalTitle: String?
        get() = title ?: headline

    /**
     * Linear search of RankedElementType by its type string, repeated on every access; an
     * unmatched typename gives UNDEFINED, which makes getArticles and getHPItems return empty
     * lists.
     */
    private val rankedElementType: RankedElementType
        get() {
            if (type != null) {
                for (elementType in RankedElementType.values()) {
                    if (elementType.type == type) {
                        return elementType
                    }
                }
                return RankedElementType.UNDEFINED
            }
            return RankedElementType.UNDEFINED
        }

    /**
     * Returns the hpItemType of the RankedElementLayoutType whose type equals layout; a null or
     * unknown layout gives NORMAL.
     */
    private val layoutType: HPItemType
        get() {
            if (layout != null) {
                for (layoutType in RankedElementLayoutType.values()) {
                    if (layoutType.type == layout) {
                        return layoutType.hpItemType
                    }
                }
                return HPItemType.NORMAL
            }
            return HPItemType.NORMAL
        }

    /**
     * A missing or unknown blockLayout gives DEFAULT, which matches none of the profile branches
     * in getHPItems, so such an element yields no items from its profiles.
     */
    private val blockLayoutType: BlockLayoutType
        get() {
            if (blockLayout != null) {
                for (layoutType in BlockLayoutType.values()) {
                    if (blockLayout == layoutType.type) {
                        return layoutType
                    }
                }
                return BlockLayoutType.DEFAULT
            }
            return BlockLayoutType.DEFAULT
        }

    /**
     * Profile articles come first and the resource article last; nothing is collected when the
     * typename is unknown.
     */
    fun getArticles() : ArrayList<Article> {
        val articles = arrayListOf<Article>()
        if (rankedElementType != RankedElementType.UNDEFINED) {
            profiles?.forEach {
                // Each profile's own image and headline become the article's list image and title,
                // even when they are null.
                it.article?.apply {
                    this.listImage = it.image
                    this.listTitle = it.headline
                    articles.add(this)
                }
            }
            // The resource article takes this element's finalTitle and image rather than values of
            // its own.
            resource?.article?.apply {
                this.listTitle = this@ElementResponse.finalTitle
                this.listImage = this@ElementResponse.image
                articles.add(this)
            }
        }
        return articles
    }

    val isEventElementType: Boolean
        get() = rankedElementType == RankedElementType.EVENT_BLOCK

    /**
     * isFirst marks the element as the first of its section and upgrades the lead item's type;
     * canAddEssentiel gates the ESSENTIEL block. A non-null resource takes priority, and profiles
     * are then ignored even if present.
     */
    fun getHPItems(isFirst: Boolean, canAddEssentiel: Boolean) : ArrayList<HPItem> {
        val items = arrayListOf<HPItem>()
        // Read into locals once, because each getter searches its enum again on every access.
        val rankedElementType = rankedElementType
        val blockLayoutType = blockLayoutType
        if (rankedElementType != RankedElementType.UNDEFINED) {
            val resource = resource
            if (resource != null) {
                // A resource without an article base produces no item.
                resource.articleBase?.let {
                    // finalTitle replaces the article title only when present, but the image is
                    // always copied, so a null element image clears the article's image.
                    finalTitle?.let { title ->
                        it.title = title
                    }
                    it.image = image
                    // POLL wins over isFirst, so a first-position poll stays POLL; any other
                    // article with isFirst true becomes FIRST whatever its layout.
                    var itemType = layoutType
                    if (it.type === ArticleType.POLL) {
                        itemType = HPItemType.POLL
                    } else if (isFirst) {
                        itemType = HPItemType.FIRST
                    }
                    // Drops the item when the layout entry maps to UNDEFINED.
                    if (itemType != HPItemType.UNDEFINED) {
                        items.add(HPItem(itemType, it, null, null, null, null, null, null))
                    }
                }
            } else {
                val profiles = profiles
                if (profiles != null) {
                    if (rankedElementType == RankedElementType.EVENT_BLOCK) {
                        // Le premier élément ajouté devient l'élément principal de l'événement.
                        var addedItems = 0
                        // The added-item counter, not the index, picks the main item, so profiles
                        // without an HPItem do not shift that role; the third OtherHpItemObject
                        // argument is true only for the item at the last profile index.
                        profiles.forEachIndexed { index, profileResponse ->
                            profileResponse.hPItem?.let {
                                if (addedItems == 0) {
                                    it.type = HPItemType.EVENT_FIRST_ITEM
                                } else {
                                    it.type = HPItemType.EVENT_NORMAL
                                    it.otherHpItemObject = OtherHpItemObject(null, null, profiles.size - 1 == index, null)
                                }
                                addedItems++
                                items.add(it)
                            }
                        }
                    } else if (blockLayoutType == BlockLayoutType.ZOOM || blockLayoutType == BlockLayoutType.GALLERY || blockLayoutType == BlockLayoutType.ENSEMBLE && ArticleCommons.TREAT_ENSEMBLE_LIKE_ZOOM || blockLayoutType == BlockLayoutType.TRYPTIQUE) {
                        // Reached for ZOOM, GALLERY and TRYPTIQUE, and for ENSEMBLE only while
                        // ArticleCommons.TREAT_ENSEMBLE_LIKE_ZOOM is on, since && binds tighter
                        // than ||. Profiles without an article base are skipped, and collection
                        // stops at the layout's maxElements; with maxElements 3 and five usable
                        // profiles, the first three are kept.
                        val articles = arrayListOf<ArticleBase>()
                        profiles.forEach {
                            if (it.articleBase != null && articles.size < blockLayoutType.maxElements) {
                                it.articleBase?.let {art ->
                                    articles.add(art)
                                }
                            }
                        }
                        // A single article becomes a GALLERY_SINGLE_ITEM or ZOOM_SINGLE_ITEM with
                        // no skin, and the element image is passed only for GALLERY.
                        if (articles.size == 1) {
                            items.add(HPItem(
                                    if (blockLayoutType == BlockLayoutType.GALLERY) HPItemType.GALLERY_SINGLE_ITEM else HPItemType.ZOOM_SINGLE_ITEM,
                                    articles[0],
                                    null,
                                    null,
                                    title,
                                    if (blockLayoutType == BlockLayoutType.GALLERY) image else null,
                                    null,
                                    null))
                        } else if (articles.size > 0) {
                            // Two or more articles form one grouped item. The partenaire skin
                            // forces ZOOM_PARTNER and keeps the image; otherwise the block
                            // layout's own item type is used. A non-empty url adds an
                            // OtherHpItemObject that carries it, and zero articles add nothing.
                            items.add(HPItem(
                                    if (PARTNER_SKIN == skin) HPItemType.ZOOM_PARTNER else blockLayoutType.hpItemType,
                                    null,
                                    articles,
                                    skin,
                                    title,
                                    if (PARTNER_SKIN == skin || blockLayoutType == BlockLayoutType.GALLERY) image else null,
                                    null,
                                    if (!TextUtils.isEmpty(url)) OtherHpItemObject(null, url, false) else null))
                        }
                    } else if (blockLayoutType == BlockLayoutType.PELLICULE) {
                        // Same collection rule as the zoom family, capped by PELLICULE's
                        // maxElements: one article gives PELLICULE_SINGLE, more give
                        // PELLICULE_MULTI, and none gives nothing.
                        val articles = arrayListOf<ArticleBase>()
                        profiles.forEach {
                            if (it.articleBase != null && articles.size < blockLayoutType.maxElements) {
                                it.articleBase?.let {art ->
                                    articles.add(art)
                                }
                            }
                        }
                        if (articles.size == 1) {
                            items.add(HPItem(
                                    HPItemType.PELLICULE_SINGLE,
                                    articles[0],
                                    null,
                                    null,
                                    title,
                                    null,
                                    null,
                                    null))
                        } else if (articles.size > 0) {
                            items.add(HPItem(
                                    HPItemType.PELLICULE_MULTI,
                                    null,
                                    articles,
                                    null,
                                    title,
                                    null,
                                    null,
                                    null))
                        }
                    } else if (blockLayoutType == BlockLayoutType.ENSEMBLE && !ArticleCommons.TREAT_ENSEMBLE_LIKE_ZOOM || blockLayoutType == BlockLayoutType.STORY) {
                        // Also reached for ENSEMBLE while TREAT_ENSEMBLE_LIKE_ZOOM is off. Profile
                        // 0 becomes the main item, ENSEMBLE_FIRST_ITEM when isFirst, and carries
                        // the element title and url; the others become ENSEMBLE_NORMAL_ITEM,
                        // flagged true only at the last profile index.
                        val moreArticles = arrayListOf<ArticleBase>()
                        profiles.forEachIndexed { index, profileResponse ->
                            profileResponse.hPItem?.let {
                                if (index == 0) {
                                    it.type = if (isFirst) HPItemType.ENSEMBLE_FIRST_ITEM else HPItemType.ENSEMBLE_MAIN_ITEM
                                    it.title = title
                                    if (!TextUtils.isEmpty(url)) {
                                        it.otherHpItemObject = OtherHpItemObject(null, url, false)
                                    }
                                } else {
                                    it.type = HPItemType.ENSEMBLE_NORMAL_ITEM
                                    it.otherHpItemObject = OtherHpItemObject(null, null, profiles.size - 1 == index)
                                }
                                // On affiche que les 5 premiers articles s'il y en a plus 5, les autres s'afficheront dans More Block.
                                if (index < 5) {
                                    items.add(it)
                                } else {
                                    // An overflow entry contributes its full article, not its
                                    // HPItem, and one without an article is dropped. Eight
                                    // profiles that all have items and articles give five items
                                    // plus one ENSEMBLE_MORE_ITEMS holding three articles.
                                    it.article?.let {artObj ->
                                        moreArticles.add(artObj)
                                    }
                                }
                            }
                        }
                        // The overflow group is appended after the visible items, so it comes
                        // last.
                        if (moreArticles.size > 0) {
                            items.add(HPItem(HPItemType.ENSEMBLE_MORE_ITEMS, null, moreArticles, null, null, null, null, null))
                        }
                    } else if (blockLayoutType == BlockLayoutType.PALETTE || blockLayoutType == BlockLayoutType.LIST) {
                        // Every item keeps its own type except the one at index 0, which becomes
                        // FIRST when isFirst. Only index 0 receives the element title and url, so
                        // if profile 0 has no HPItem, no item gets them.
                        profiles.forEachIndexed { index, profileResponse ->
                            profileResponse.hPItem?.let {
                                if (index == 0 && isFirst) {
                                    it.type = HPItemType.FIRST
                                }
                                if (index == 0) {
                                    it.title = title
                                    if (!TextUtils.isEmpty(url)) {
                                        it.otherHpItemObject = OtherHpItemObject(null, url, false)
                                    }
                                }
                                items.add(it)
                            }
                        }
                    } else if (blockLayoutType == BlockLayoutType.TIMELINE) {
                        // TIMELINE does not read the profiles and emits one FLASH item built from
                        // the element's skin, title and image.
                        items.add(HPItem(
                                HPItemType.FLASH,
                                null,
                                null,
                                skin,
                                title,
                                image,
                                null,
                                null))
                    } else if (blockLayoutType == BlockLayoutType.ESSENTIEL && canAddEssentiel) {
                        // Skipped entirely when canAddEssentiel is false. Otherwise, profiles
                        // without a link profile are dropped and the rest go into one ESSENTIEL
                        // item with the element url, or no item when none remain.
                        val articles = arrayListOf<ArticleBaseLinkProfile>()
                        profiles.forEach {
                            if (it.articleBaseLinkProfile != null) {
                                it.articleBaseLinkProfile?.let {articleLinkProfile ->
                                    articles.add(articleLinkProfile)
                                }
                            }
                        }
                        if (articles.isNotEmpty()) {
                            items.add(HPItem(
                                    HPItemType.ESSENTIEL,
                                    null,
                                    null,
                                    null,
                                    title,
                                    null,
                                    null,
                                    OtherHpItemObject(url = url, mixedContent = articles)))
                        }
                    }
                } else {
                    // With neither a resource nor profiles, only a typename whose
                    // RankedElementType allows an empty element and maps to a defined item type
                    // produces anything.
                    if (rankedElementType.hpItemType != HPItemType.UNDEFINED && rankedElementType.canBeEmpty) {
                        if (rankedElementType == RankedElementType.LINK) {
                            // A LINK needs a url plus either a title or a headline, and then shows
                            // finalTitle.
                            if (!TextUtils.isEmpty(url) && (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(headline))) {
                                items.add(HPItem(rankedElementType.hpItemType,
                                        null,
                                        null,
                                        skin,
                                        finalTitle,
                                        image,
                                        url,
                                        null))
                            }
                        } else if (rankedElementType.hpItemType == HPItemType.AD_SLOT) {
                            // An ad slot passes format in the position used for skin elsewhere,
                            // and passes no title or image.
                            items.add(HPItem(rankedElementType.hpItemType, null, null, format, null, null, null, null))
                        } else {
                            // Uses the raw title here, without the headline fallback.
                            items.add(HPItem(rankedElementType.hpItemType, null, null, skin, title, image, null, null))
                        }
                    }
                }
            }
        }
        return items
    }

    companion object {
        /**
         * The skin value that turns a multi-article zoom-family block into ZOOM_PARTNER and makes
         * it keep the element image.
         */
        const val PARTNER_SKIN = "partenaire"
    }

}
