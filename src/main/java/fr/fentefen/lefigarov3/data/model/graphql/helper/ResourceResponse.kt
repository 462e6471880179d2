/*
 * Maps one GraphQL resource, deserialized by Gson, into the app's domain models. The `article`
 * property builds a full Article and `articleBase` builds a lighter ArticleBase. Both read the
 * constructor fields through the private helpers below. Hotel and recipe parts are built only when
 * `__typename` matches those types, while a poll is built whenever `answers` is present. Nothing
 * is cached, so each property access rebuilds the result, and repeated helpers such as
 * getArticleType() and getMedia() rerun their lookups every time.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleInternalType
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.Author
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem
import fr.fentefen.lefigarov3.data.model.graphql.Link
import fr.fentefen.lefigarov3.data.model.graphql.Media
import fr.fentefen.lefigarov3.data.model.graphql.MediaType
import fr.fentefen.lefigarov3.data.model.graphql.PartnerNew
import fr.fentefen.lefigarov3.data.model.graphql.Poll
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer
import fr.fentefen.lefigarov3.data.model.graphql.PriorityType
import fr.fentefen.lefigarov3.data.model.graphql.Section
import fr.fentefen.lefigarov3.data.model.graphql.TickerCategoryType
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.AmenitiesResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.CTALinkResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.HotelPriceRangeResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.hotel.ReviewResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeAdviceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeChefResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeDifficultyResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeGeneralDataResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeIngredientListResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeRatingResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeStepResponse
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Address
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel
import fr.fentefen.lefigarov3.data.model.graphql.hotel.HotelServiceType
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Ingredient
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Recipe
import fr.fentefen.lefigarov3.data.model.graphql.recipe.RecipeBaseInfo
import fr.fentefen.lefigarov3.data.model.graphql.recipe.RelatedRecipeInfo
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Step
import fr.fentefen.lefigarov3.utils.UtilsBase
import kotlin.math.roundToInt

/**
 * `type` holds the raw `__typename` string and is later matched against ArticleType.type.
 * `numberOfPeople` comes from the JSON key `yield`. Most fields are nullable, so every helper
 * falls back to a default or null instead of failing when a key is missing.
 */
class ResourceResponse(
        @SerializedName("__typename") val type: String,
        val id: String,
        val externalId: String?,
        val url: String,
        val name: String?,
        val publishedAt: String?,
        val modifiedAt: String?,
        val headline: String?,
        val status: String?,
        val byline: String?,
        val recipeName: String?,
        @SerializedName("standfirst") val standFirst: String?,
        val description: String?,
        val authors: List<AuthorResponse>?,
        @SerializedName("commentsAllowed") val isCommentAllowed: Boolean = false,
        val analytics: AnalyticsResponse?,
        val mainSection: Section?,
        val mainMedia: MainMediaResponse?,
        val videoMainMedia: MainMediaResponse?,
        val body: BodyResponse?,
        val commentCount: Int = 0,
        val shareCount: Int = 0,
        val isPremium: Boolean = false,
        val adsActivated: Boolean = true,
        val sponsoredWidget: Boolean = true,
        val recommendedContent: List<Link>?,
        val tickerCategory: String?,
        val priority: String?,
        val question: String?,
        val domain: String?,
        val mainTags: List<TagResponse>?,
        val uncategorizedTags: List<TagResponse>?,
        val personTags: List<TagResponse>?,
        val businessTags: List<TagResponse>?,
        val locationTags: List<TagResponse>?,
        val partners: List<PartnerResponse>?,
        val answers: List<PollAnswer>?,
        val isActive: Boolean = false,
        val recipeDishType: RecipeGeneralDataResponse?,
        @SerializedName("yield") val numberOfPeople: String?,
        val yieldLabel: String?,
        val recipeDifficulty: RecipeDifficultyResponse?,
        val prepTime: Int = 0,
        val cookTime: Int = 0,
        val restTime: Int = 0,
        val recipeThemes: List<RecipeGeneralDataResponse>?,
        val recipeAdvices: List<RecipeAdviceResponse>?,
        val topic: ArticleDetailsTopicResponse?,
        val recipeIngredientLists: List<RecipeIngredientListResponse>?,
        val recipeSteps: List<RecipeStepResponse>?,
        val recipeChef: RecipeChefResponse?,
        val recipeRating: RecipeRatingResponse?,
        val partner: String?,
        val address: Address?,
        val bookingPhone: String?,
        val priceRange: HotelPriceRangeResponse?,
        val reviews: List<ReviewResponse>?,
        val amenities: List<AmenitiesResponse>?,
        val starRating: Int?,
        val ctaLink: CTALinkResponse?,
        val isLuxuryHotel: Boolean?,
        val adAppNexus: GraphQLAd?,
        val layout: String?,
        val isTableOfContentsEnabled: Boolean?
) {
    companion object {
        /**
         * Used as the filter for the second related-recipes list passed to Recipe. Only
         * recipeThemes whose type equals this string end up in that list.
         */
        private const val RECIPE_ALLERGEN_TYPE = "DIET"
    }

    // Returns null when the resolved ArticleType's isArticle() is false. This test is stricter
    // than the one in articleBase, which rejects only UNDEFINED.
    val article: Article? get() {
        val articleType = getArticleType()
        if (!articleType.isArticle()) {
            return null
        }

        val title = getTitle()
        // Falls back to description, then to an empty string, so the subtitle is never null.
        val standFirstValue = standFirst ?: description ?: ""
        val priorityType = getPriorityType()
        val tickerCategoryType = getTickerCategoryType()
        val media = getMedia()
        // The right-hand `body` is the constructor property, because the local is not yet in scope
        // in its own initializer. The result stays null when the response has no body.
        val body = body?.getBodyParts()
        val authors = getAuthorList()
        val tags = getTags()
        val partnerNew = getPartnerNew()
        val hotel = getHotel()
        val poll = getPoll()
        val recipe = getRecipe()
        val analyticsList = getAnalyticsList()
        val topicUrl = topic?.url
        val topicHeadline = topic?.headline
        // Publication time comes from publishedAt, and modification time from modifiedAt.
        val pubTime = UtilsBase.getTimeMillisFromDateNew(publishedAt)
        val modTime = UtilsBase.getTimeMillisFromDateNew(modifiedAt)
        val adId = getAdId()
        // A missing flag counts as false.
        val hasTOC = isTableOfContentsEnabled == true

        // Arguments are positional, so their order must match Article's constructor exactly. The
        // literal false and the two literal 0 values are fixed here, not read from the response.
        return Article(id,
                title,
                standFirstValue,
                status,
                articleType,
                priorityType,
                tickerCategoryType,
                url,
                domain,
                isPremium,
                adsActivated,
                sponsoredWidget,
                false,
                0,
                mainSection,
                media,
                body,
                authors,
                byline,
                tags,
                partnerNew,
                hotel,
                poll,
                recipe,
                analyticsList,
                recommendedContent,
                commentCount,
                isCommentAllowed,
                shareCount,
                topicUrl,
                topicHeadline,
                0,
                pubTime,
                modTime,
                adId,
                layout,
                hasTOC)
    }

    // Returns null only for an UNDEFINED type. Other types still produce an entry even when
    // isArticle() would reject them.
    val articleBase: ArticleBase? get() {
        val articleType = getArticleType()
        val media = getMedia()
        if(articleType == ArticleType.UNDEFINED) return null
        val articleId = when(articleType) {
            // A STORY without externalId yields null. Otherwise every "story-" occurrence is
            // removed, so "story-42" becomes the id "42". All other types keep `id`.
            ArticleType.STORY -> (externalId ?: return null).replace("story-","")
            else -> id
        }
        val title = getTitle()
        val standFirstValue = standFirst ?: description ?: ""
        val articleInternalType = getArticleInternalType()
        val priorityType = getPriorityType()
        val hasPartner = getPartnerNew() != null
        val mainImageUrl = mainMedia?.image?.url
        val mediaType = mainMedia?.mediaType
        // Duration falls back to 0 when there is no media or no duration.
        val duration = media?.duration ?: 0
        val poll = getPoll()
        // Both calls build a whole Hotel or Recipe just to read one value. They return null unless
        // the type is HOTEL or RECIPE respectively.
        val hotelScore = getHotelScore()
        val recipeBaseInfo = getRecipeBaseInfo()
        // updateTimestamp is taken from modifiedAt, while createdTimestamp below is taken from
        // publishedAt.
        val publicationDateNew = UtilsBase.getTimeMillisFromDateNew(modifiedAt)

        return ArticleBase(id = articleId,
                title = title,
                subTitle = standFirstValue,
                liveStatus = status,
                type = articleType,
                internalType = articleInternalType,
                priority = priorityType,
                url = url,
                isPremium = isPremium,
                isPartner = hasPartner,
                isRead = false,
                mainSection = mainSection,
                image = mainMedia?.image,
                mainMediaImage = mainImageUrl,
                mainMediaType = mediaType,
                videoDuration = duration,
                domain = domain,
                poll = poll,
                hotelReview = hotelScore,
                recipe = recipeBaseInfo,
                updateTimestamp = publicationDateNew,
                createdTimestamp = UtilsBase.getTimeMillisFromDateNew(publishedAt))
    }

    //region PRIVATE
    private fun getAdId(): String = adAppNexus?.adId ?: ""

    // Precedence is poll question, then recipe name, then headline, and finally an empty string.
    private fun getTitle(): String = question ?: recipeName ?: headline ?: ""

    // Uses an exact string comparison against each enum's `type`. An unknown or differently cased
    // `__typename` gives UNDEFINED.
    private fun getArticleType(): ArticleType =
            ArticleType.values().firstOrNull { it.type == type } ?: ArticleType.UNDEFINED

    private fun getArticleInternalType(): ArticleInternalType =
        getArticleType().defaultInternalType.let { defaultType ->
            when {
                // A slide show is checked first, so it wins over any video check. When neither
                // applies, the type's defaultInternalType is used.
                getMedia()?.type == MediaType.SLIDE_SHOW -> ArticleInternalType.DIAPORAMA
                getMedia()?.type?.isVideo() == true -> ArticleInternalType.VIDEO
                else -> defaultType
            }
        }


    // Same exact-match lookup as getArticleType. A null or unknown priority gives UNDEFINED.
    private fun getPriorityType(): PriorityType =
            PriorityType.values().firstOrNull { it.type == priority } ?: PriorityType.UNDEFINED

    // A null or unknown tickerCategory gives UNDEFINED.
    private fun getTickerCategoryType(): TickerCategoryType =
            TickerCategoryType.values().firstOrNull { it.type == tickerCategory } ?: TickerCategoryType.UNDEFINED

    // Uses videoMainMedia's media when mainMedia is null or carries no media.
    private fun getMedia(): Media? = mainMedia?.media ?: videoMainMedia?.media

    // Always returns a list, empty when authors is null. Entries whose getAuthor() returns null
    // are dropped.
    private fun getAuthorList(): ArrayList<Author> {
        val authorList = ArrayList<Author>()
        authors?.forEach { authorResponse ->
            authorResponse.getAuthor()?.let { authorList.add(it) }
        }
        return authorList
    }

    // Names are appended in a fixed order: main, uncategorized, person, business, location.
    // Duplicates across groups are kept, and null groups are skipped.
    private fun getTags(): ArrayList<String> {
        val tagList = ArrayList<String>()
        mainTags?.forEach { tagResponse ->
            tagList.add(tagResponse.name)
        }
        uncategorizedTags?.forEach { tagResponse ->
            tagList.add(tagResponse.name)
        }
        personTags?.forEach { tagResponse ->
            tagList.add(tagResponse.name)
        }
        businessTags?.forEach { tagResponse ->
            tagList.add(tagResponse.name)
        }
        locationTags?.forEach { tagResponse ->
            tagList.add(tagResponse.name)
        }
        return tagList
    }

    // Only the first partner is used. A null or empty list, or a null first element, gives null.
    private fun getPartnerNew(): PartnerNew? = partners?.takeIf { it.isNotEmpty() }?.let {
        it[0]?.partner
    }

    private fun getHotel(): Hotel? {
        val articleType = getArticleType()
        // Any other type returns null, so hotel data on a non-hotel resource is ignored.
        if (articleType == ArticleType.HOTEL) {
            // the last main review wins, all others are additional
            var mainReview: Review? = null
            val additionalReviews = ArrayList<Review>()
            reviews?.forEach { reviewResponse ->
                val review = reviewResponse.getReview()
                // If no review is main, mainReview stays null and every review is additional.
                if (review.isMain) {
                    mainReview = review
                } else {
                    additionalReviews.add(review)
                }
            }

            val services = ArrayList<HotelServiceType>()
            amenities?.forEach { amenitiesResponse ->
                HotelServiceType[amenitiesResponse.id]?.let {
                    services.add(it)
                }
            }

            // A missing price becomes an empty string, and a missing starRating becomes 1.
            // hasRibbon is true only when isLuxuryHotel is explicitly true.
            return Hotel(name = name,
                    mainReview = mainReview,
                    additionalReviews = additionalReviews,
                    address = address,
                    bookingPhone = bookingPhone,
                    priceRangeFrom = priceRange?.from ?: "",
                    services = services,
                    hasRibbon = isLuxuryHotel == true,
                    starRating = starRating ?: 1,
                    cta = ctaLink?.link)
        }
        return null
    }

    // A poll is built whenever answers is non-null, even for an empty list or a non-poll type. The
    // title reuses getTitle(), so the question takes precedence.
    private fun getPoll(): Poll? = answers?.let {
        Poll(answers, isActive, id, getTitle())
    }

    // Returns null rather than an empty list when no advice yields body items.
    private fun getAdvice(): List<BodyItem>? {
        val advices = ArrayList<BodyItem>()
        recipeAdvices?.forEach { recipeAdviceResponse ->
            recipeAdviceResponse?.bodyItems?.let { advices.addAll(it) }
        }
        return if(advices.size == 0) null
        else advices
    }

    // Unlike getAdvice, this returns an empty list when nothing is found. Null list entries and
    // lists without an ingredient are skipped.
    private fun getIngredients(): List<Ingredient> {
        val ingredients = ArrayList<Ingredient>()
        recipeIngredientLists?.forEach { recipeIngredientList ->
            recipeIngredientList?.ingredient?.let {
                ingredients.add(it)
            }
        }
        return ingredients
    }

    // Returns null when recipeSteps is null. Otherwise it copies each step in response order.
    private fun getSteps(): List<Step>? {
        return recipeSteps?.let { stepReponses ->
            val steps = ArrayList<Step>()
            stepReponses.forEach { recipeStepResponse ->
                steps.add(recipeStepResponse.step)
            }
            steps
        }
    }

    // A null filterType keeps every theme, while a non-null one keeps only themes whose type
    // matches. A null recipeThemes gives an empty list.
    private fun getRelatedRecipesData(filterType: String?): List<RelatedRecipeInfo> = recipeThemes?.let {
            val relatedRecipes = ArrayList<RelatedRecipeInfo>()
            recipeThemes.forEach { recipeGeneralData ->
                if(filterType == null || filterType == recipeGeneralData.type) {
                    recipeGeneralData.relatedRecipeInfo?.let {
                        relatedRecipes.add(it)
                    }
                }
            }
            relatedRecipes as List<RelatedRecipeInfo>
        } ?: emptyList()

    private fun getRecipe(): Recipe? {
        val articleType = getArticleType()
        // Only RECIPE resources get a Recipe. The rating is rounded to the nearest integer, for
        // example 4.6 becomes 5, and it defaults to 0, as does the vote count.
        if (articleType == ArticleType.RECIPE) {
            return Recipe(recipeDishType?.name,
                    recipeDifficulty?.label,
                    getServings(),
                    prepTime,
                    cookTime,
                    restTime,
                    getAdvice(),
                    getIngredients(),
                    getSteps(),
                    getRelatedRecipesData(null),
                    getRelatedRecipesData(RECIPE_ALLERGEN_TYPE),
                    recipeChef?.name,
                    recipeChef?.slug,
                    recipeChef?.image,
                    recipeRating?.review?.rating?.roundToInt() ?: 0,
                    recipeRating?.voteCount ?: 0)
        }
        return null
    }

    // Joins the count and label with a space, so "4" and "personnes" give "4 personnes". Only the
    // label is used when the count is null or empty, and only the count when the label is null or
    // empty. The result is null when both are null.
    private fun getServings(): String? {
        var stringValue: String? = numberOfPeople
        if (!yieldLabel.isNullOrEmpty()) {
            stringValue = if (!stringValue.isNullOrEmpty()) {
                "$stringValue $yieldLabel"
            } else {
                yieldLabel
            }
        }
        return stringValue
    }

    // Adds the three GTM business-unit levels in order, skipping any that are null or empty. The
    // list is empty when analytics or gtm is missing.
    private fun getAnalyticsList() : ArrayList<String> {
        val analyticsList = ArrayList<String>()

        analytics?.gtm?.let { gtm ->
            gtm.BU_level1?.let { l1Value-> if (l1Value.isNotEmpty()) analyticsList.add(l1Value) }
            gtm.BU_level2?.let { l2Value-> if (l2Value.isNotEmpty()) analyticsList.add(l2Value) }
            gtm.BU_level3?.let { l3Value-> if (l3Value.isNotEmpty()) analyticsList.add(l3Value) }
        }

        return analyticsList
    }

    // Rebuilds the full Hotel on each call.
    private fun getHotelScore(): String? = getHotel()?.score

    // Rebuilds the full Recipe on each call.
    private fun getRecipeBaseInfo(): RecipeBaseInfo? = getRecipe()?.recipeBaseInfo

    //region Model
    //region AnalyticsResponse
    inner class AnalyticsResponse(val gtm: GTMAnalytics?)

    // Property names are used as-is for JSON keys, since no @SerializedName is declared here.
    inner class GTMAnalytics(val BU_level1: String?,
                             val BU_level2: String?,
                             val BU_level3: String?)
    //endregion
    //endregion
}
