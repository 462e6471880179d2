package fr.fentefen.lefigarov3.data

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri

object ArticleDatabaseContract {

    // The "Content authority" is a name for the entire content provider, similar to the
    // relationship between a domain name and its website.
    const val CONTENT_AUTHORITY = "com.lefigaro.recipe_graphql"
    // Use CONTENT_AUTHORITY to create the base of all URI's which apps will use to contact
    // the content provider.
    val BASE_CONTENT_URI = Uri.parse("content://$CONTENT_AUTHORITY")
    // Possible paths (appended to base content URI for possible URI's)
    const val PATH_CATEGORY = "category"
    const val PATH_SECTION = "section"
    const val PATH_ARTICLE = "article"
    const val PATH_SAVED_CATEGORY = "saved_category"
    const val PATH_SAVED_CATEGORY_RELATION = "saved_category_relation"

    /**
     * This is not a table path. In this contract it appears only as the second segment under the
     * article URI, so buildArticleUrl's article/article_url/<url> can be told apart from
     * buildArticleUri's article/<id>.
     */
    const val PATH_ARTICLE_URL = "article_url"

    object CategoryEntry {
        val CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build()
        /**
         * Produces vnd.android.cursor.dir/ followed by the authority and /category for a set of
         * rows; CONTENT_ITEM_TYPE uses the vnd.android.cursor.item prefix for a single row.
         */
        const val CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CATEGORY
        const val CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CATEGORY
        const val TABLE_NAME = PATH_CATEGORY
        /**
         * _id is not in CREATE_UPDATE_TABLE, so the row id column has to be declared separately
         * from that list.
         */
        const val _ID = "_id"
        const val COLUMN_SERVER_ID = "server_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_POSITION = "position"
        const val COLUMN_URL = "url"
        const val COLUMN_RANKING_TYPE = "ranking_type"
        const val COLUMN_CHOSEN = "chosen"
        const val COLUMN_USER_POSITION = "user_position"
        const val COLUMN_IS_VISIBLE = "is_visible"
        const val COLUMN_IS_MA_UNE = "is_ma_une"
        const val COLUMN_IS_TOPIC = "is_topic"
        const val COLUMN_DOMAIN = "domain"
        const val COLUMN_PUSH_SUBSCRIBE = "push_subscribe"
        const val COLUMN_UPDATE_TIMESTAMP = "update_timestamp"
        const val COLUMN_DATE_UPDATED = "date_updated"


        /**
         * Each inner array is a pair of column name and SQLite type with constraints. Every column
         * here except server_id is NOT NULL with a default of '' or 0, so an insert that omits a
         * column stores that default; server_id alone can hold NULL.
         */
        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_SERVER_ID, "TEXT DEFAULT ''"),
                arrayOf(COLUMN_NAME, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_POSITION, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_URL, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_RANKING_TYPE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_CHOSEN, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_USER_POSITION, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_VISIBLE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_MA_UNE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_TOPIC, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_DOMAIN, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_PUSH_SUBSCRIBE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_UPDATE_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_DATE_UPDATED, "INTEGER NOT NULL DEFAULT 0"))

        fun buildCategoryUri(id: Long): Uri {
            return ContentUris.withAppendedId(CONTENT_URI, id)
        }
    }

    object SectionEntry {
        val CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SECTION).build()
        const val CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SECTION
        const val CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SECTION
        const val TABLE_NAME = PATH_SECTION
        const val _ID = "_id"
        const val COLUMN_POSITION = "position"
        const val COLUMN_CATEGORY_ID = "category_id"
        const val COLUMN_UPDATE_TIMESTAMP = "update_timestamp"
        const val COLUMN_IS_NOT_ACTIVE = "is_not_active"
        const val COLUMN_IS_NEWS = "is_news"
        const val COLUMN_ARTICLE_IDS = "article_ids"
        const val COLUMN_JSON_DATA = "json_data"
        /**
         * The constant is named COLUMN_TYPE, but the stored column is json_type, unlike
         * ArticleEntry.COLUMN_TYPE, which is "type".
         */
        const val COLUMN_TYPE = "json_type"

        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_POSITION, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_CATEGORY_ID, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_UPDATE_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_NOT_ACTIVE, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_NEWS, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_ARTICLE_IDS, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_JSON_DATA, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_TYPE, "TEXT NOT NULL DEFAULT ''"))

        fun buildSectionUri(id: Long): Uri {
            return ContentUris.withAppendedId(CONTENT_URI, id)
        }

        fun buildSectionCategory(categoryId: Long): Uri {
            return CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).appendPath(categoryId.toString()).build()
        }


        /**
         * For that URI pathSegments is [section, category, 42], so index 2 yields "42" as a
         * String; a URI with fewer than three segments throws IndexOutOfBoundsException.
         */
        fun getCategoryFromUri(uri: Uri): String {
            return uri.pathSegments[2]
        }
    }

    object ArticleEntry {
        val CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARTICLE).build()
        const val CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ARTICLE
        const val CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ARTICLE
        const val TABLE_NAME = PATH_ARTICLE
        const val _ID = "_id"
        const val COLUMN_TYPE = "type"
        const val COLUMN_TITLE = "title"
        const val COLUMN_SUB_TITLE = "sub_title"
        const val COLUMN_MODIFIED_TIMESTAMP = "modified_timestamp"
        const val COLUMN_FAVOURITE_TIMESTAMP = "favourite_timestamp"
        const val COLUMN_IS_READ = "is_read"
        const val COLUMN_IS_FULLY_READ = "is_fully_read"
        const val COLUMN_LAST_ACCESS_TIMESTAMP = "last_access_timestamp"
        const val COLUMN_URL = "url"
        const val COLUMN_MAIN_SECTION = "main_section"
        const val COLUMN_SECTIONS = "section"
        const val COLUMN_ADD_ID = "add_id"
        const val COLUMN_ARTICLE_BASE = "article_base"
        const val COLUMN_JSON_DATA = "json_data"

        /**
         * Neither these WEAR_ names nor COLUMN_SECTIONS appear in this entry's
         * CREATE_UPDATE_TABLE.
         */
        const val WEAR_COLUMN_CATEGORY_ID = "category_id"
        const val WEAR_COLUMN_DATE_CREATED = "date_created"
        const val WEAR_COLUMN_UPDATE_TIMESTAMP = "update_timestamp"
        const val WEAR_COLUMN_DEFAULT_IMAGE = "default_image"
        const val WEAR_COLUMN_TEXT = "text"
        const val WEAR_COLUMN_IMAGES = "images"
        const val WEAR_COLUMN_POSITION = "position"
        const val WEAR_COLUMN_RESTRICTED = "restricted"

        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_TYPE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_TITLE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_SUB_TITLE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_MODIFIED_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_FAVOURITE_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_READ, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_IS_FULLY_READ, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_LAST_ACCESS_TIMESTAMP, "INTEGER NOT NULL DEFAULT 0"),
                arrayOf(COLUMN_URL, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_MAIN_SECTION, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_ADD_ID, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_ARTICLE_BASE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_JSON_DATA, "TEXT NOT NULL DEFAULT ''"))

        /**
         * Article ids are Strings, unlike the numeric category and section ids: "abc" gives
         * article/abc, and getArticleFromUri reads "abc" back from index 1.
         */
        fun buildArticleUri(id: String): Uri {
            return CONTENT_URI.buildUpon().appendPath(id).build()
        }

        /**
         * Gives article/category/<categoryId>. getWearCategoryFromUri and getUrlFromUri both read
         * index 2, so the caller must know which builder made the URI.
         */
        fun buildWearArticleCategory(categoryId: Long): Uri {
            return CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).appendPath(categoryId.toString()).build()
        }

        fun buildArticleUrl(url: String?): Uri {
            return CONTENT_URI.buildUpon().appendPath(PATH_ARTICLE_URL).appendPath(url).build()
        }

        fun getArticleFromUri(uri: Uri): String {
            return uri.pathSegments[1]
        }

        /**
         * pathSegments returns decoded segments, so this gives back the exact URL string that was
         * passed to buildArticleUrl.
         */
        fun getUrlFromUri(uri: Uri): String? {
            return uri.pathSegments[2]
        }

        fun getWearCategoryFromUri(uri: Uri): String? {
            return uri.pathSegments[2]
        }
    }

    object SavedCategoryEntry {
        val CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SAVED_CATEGORY).build()
        const val CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SAVED_CATEGORY
        const val CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SAVED_CATEGORY
        const val TABLE_NAME = PATH_SAVED_CATEGORY
        const val _ID = "_id"
        const val COLUMN_TYPE = "type"
        const val COLUMN_IMAGE = "image"

        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_TYPE, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_IMAGE, "TEXT NOT NULL DEFAULT ''"))

        /**
         * Gives saved_category/<id> with a String id; getSavedCategoryFromUri below reads it from
         * index 1.
         */
        fun buildSavedCategoryUri(id: String): Uri {
            return CONTENT_URI.buildUpon().appendPath(id).build()
        }

        fun getSavedCategoryFromUri(uri: Uri): String {
            return uri.pathSegments[1]
        }
    }

    object SavedCategoryRelationEntry {
        val CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SAVED_CATEGORY_RELATION).build()
        const val CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SAVED_CATEGORY_RELATION
        const val CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SAVED_CATEGORY_RELATION
        const val TABLE_NAME = PATH_SAVED_CATEGORY_RELATION
        const val _ID = "_id"
        const val COLUMN_ARTICLE_ID = "article_id"
        const val COLUMN_SAVED_CATEGORY_ID = "saved_category_id"

        /**
         * Both ids are stored as TEXT, matching the String ids that buildArticleUri and
         * SavedCategoryEntry.buildSavedCategoryUri take.
         */
        val CREATE_UPDATE_TABLE = arrayOf(
                arrayOf(COLUMN_ARTICLE_ID, "TEXT NOT NULL DEFAULT ''"),
                arrayOf(COLUMN_SAVED_CATEGORY_ID, "TEXT NOT NULL DEFAULT ''"))

        fun buildSavedCategoryRelationUri(id: Long): Uri {
            return ContentUris.withAppendedId(CONTENT_URI, id)
        }

        /**
         * Gives saved_category_relation/saved_category/<savedCategoryId>, e.g. "fav" yields
         * pathSegments [saved_category_relation, saved_category, fav].
         */
        fun buildSavedCategory(savedCategoryId: String): Uri {
            return CONTENT_URI.buildUpon().appendPath(PATH_SAVED_CATEGORY).appendPath(savedCategoryId).build()
        }


        /**
         * Reads index 2 of the buildSavedCategory form, whereas
         * SavedCategoryEntry.getSavedCategoryFromUri reads index 1 of its own shorter URI.
         */
        fun getSavedCategoryFromUri(uri: Uri): String {
            return uri.pathSegments[2]
        }


    }
}
