/*
 * Models one home-page entry holding one article, a list of articles or another payload, and maps
 * it to a database row. The object itself goes into json_data as Gson JSON beside indexed columns,
 * and newInstance reads that JSON back and takes id from _id.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.content.ContentValues
import android.database.Cursor

import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import org.apache.commons.lang3.StringUtils

class HPItem(
	var type: HPItemType, val article: ArticleBase?,
	val articles: ArrayList<ArticleBase>?, val skin: String?, var title: String?,
	val image: Image?, var remoteId: String?, var otherHpItemObject: OtherHpItemObject?
) {
	
	/**
	 * Row id, filled from the _id column by newInstance, which overrides any id kept in json_data.
	 */
	var id: Long = 0
	
	fun getContentValues(
        position: Int,
        timestamp: Long,
        categoryId: Long,
        readArticleIds: List<String>,
        isNews: Boolean = false): ContentValues {
		val articleIds = java.util.ArrayList<String>()
		
		// Read flags are set on the articles here, before getUpdatedContentValues serializes them,
		// so the stored JSON carries them.
		if (article != null || !articles.isNullOrEmpty()) {
			article?.let {
                if (it.type.isArticle) {
                    articleIds.add(it.id)
                }
                if (readArticleIds.contains(it.id)) {
                    it.isRead = true
                }
            }
			articles?.let {
				for (articleBase in it) {
					if (articleBase.type.isArticle) {
						articleIds.add(articleBase.id)
					}
					if (readArticleIds.contains(articleBase.id)) {
						articleBase.isRead = true
					}
				}
			}
		}
		
		return getUpdatedContentValues().apply {
			put("category_id", categoryId)
			put("position", position)
			put("update_timestamp", timestamp)
			put("is_news", isNews)
			put("is_not_active", isNews)
			put("json_type", type.name)
			// Only ids of article types are kept, comma-joined, so ids a1 and a2 become a1,a2.
			put("article_ids", StringUtils.join(articleIds, ','))
		}
	}

	fun getUpdatedContentValues(): ContentValues {
		return ContentValues().apply {
			// Serializes this whole object, including id, the contained articles and their read
			// flags.
			put("json_data", CommonsLowerBase.sGson.toJson(this@HPItem))
		}
	}
	
	/**
	 * True when the single article or any listed article is a recipe, and false when both are
	 * null.
	 */
	fun isThereAnyRecipe() =
        article?.type == ArticleType.RECIPE || articles?.any { it.type == ArticleType.RECIPE } == true
	
	fun setReadArticle(articleId: String) {
		article?.run {
			if (id == articleId) {
				isRead = true
			}
		}
		articles?.run {
			for (articleBase in this) {
				if (articleBase.id == articleId) {
					articleBase.isRead = true
				}
			}
		}
	}
	
	fun getImageUrl() = image?.url
	
	fun getUrl() = otherHpItemObject?.url
	
	fun isLast() = otherHpItemObject?.isLast ?: false
	
	companion object {
		const val SEPARATOR = ','
		
		fun newInstance(cursor: Cursor): HPItem? {
			val row = UtilsLowerBase.getHashtable(cursor)
			
			val item = if (row["json_data"] != null) CommonsLowerBase.sGson.fromJson(
				row["json_data"],
				HPItem::class.java
			) else null
            row["_id"]?.let { item?.id = (it as String).toLong() }
			
			return item
		}
	}
}
