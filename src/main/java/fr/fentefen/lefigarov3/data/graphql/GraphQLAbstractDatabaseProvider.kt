/*
 * Exposes a set of SQLite tables through the Android ContentProvider interface. Every call is
 * first mapped by URI_MATCHER to an integer code, and that code picks the table; for item and
 * filter URIs it also picks a fixed WHERE clause built from the URI. Reads register the request
 * URI on the returned cursor, and writes call notifyChange with the URI they were given, so
 * observing cursors learn of inserts, updates, deletes and bulk inserts. All database access goes
 * through openHelper, which a subclass has to assign because nothing here sets it. Only the
 * list-style codes accept inserts, updates and deletes.
 */
package fr.fentefen.lefigarov3.data.graphql

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.net.Uri

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryRelationEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry

abstract class GraphQLAbstractDatabaseProvider : ContentProvider() {
    /**
     * Nullable, and every use goes through a safe call, so while it is null queries return null
     * and update and delete return 0 instead of throwing.
     */
    protected var openHelper: GraphQLAbstractDatabaseHelper? = null

    /**
     * Item types are returned for URIs that address one row, either by id or by article URL. Dir
     * types are returned for whole tables and for filtered lists, so SECTION_WITH_CATEGORY and the
     * relation filter report dir types even though their URIs carry a key. An unmatched URI throws
     * rather than returning null.
     */
    override fun getType(uri: Uri): String? {
        val matchCode = URI_MATCHER.match(uri)
        when (matchCode) {
            CATEGORY_ID -> return "vnd.android.cursor.item/com.lefigaro.recipe_graphql/category"
            CATEGORY -> return "vnd.android.cursor.dir/com.lefigaro.recipe_graphql/category"
            ARTICLE_URL, ARTICLE_ID -> return "vnd.android.cursor.item/com.lefigaro.recipe_graphql/article"
            ARTICLE -> return "vnd.android.cursor.dir/com.lefigaro.recipe_graphql/article"
            SECTION_WITH_CATEGORY, SECTION -> return "vnd.android.cursor.dir/com.lefigaro.recipe_graphql/section"
            SAVED_CATEGORY_ID -> return "vnd.android.cursor.item/com.lefigaro.recipe_graphql/saved_category"
            SAVED_CATEGORY -> return "vnd.android.cursor.dir/com.lefigaro.recipe_graphql/saved_category"
            SAVED_CATEGORY_RELATION ,
            SAVED_CATEGORY_RELATION_WITH_SAVED_CATEGORY -> return "vnd.android.cursor.dir/com.lefigaro.recipe_graphql/saved_category_relation"
            else -> throw UnsupportedOperationException("Unknown uri: " + uri)
        }
    }

    /**
     * List codes pass the caller's selection, selectionArgs and sortOrder through unchanged. Item
     * and filter codes ignore the caller's selection and selectionArgs and substitute a clause
     * built from the URI, keeping only projection and sortOrder.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        var retCursor: Cursor? = null
        when (URI_MATCHER.match(uri)) {
            CATEGORY -> {
                retCursor = openHelper?.readableDatabase?.query(
                        "category",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder)
            }
            // ContentUris.parseId reads the last segment as a long, and the # pattern guarantees
            // digits there, so category/42 gives the clause _id = '42'. The value is written into
            // the SQL text itself, which is why selectionArgs is null here.
            CATEGORY_ID -> {
                retCursor = openHelper?.readableDatabase?.query(
                        "category",
                        projection,
                        "_id = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder)
            }
            SECTION ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "section",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder)

            }
            // Keeps rows whose category_id equals the value from SectionEntry.getCategoryFromUri
            // and whose is_news equals the string 0. Sections flagged as news are therefore never
            // returned through this URI.
            SECTION_WITH_CATEGORY ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "section",
                        projection,
                        "category_id = ? AND is_news = ?",
                        arrayOf(SectionEntry.getCategoryFromUri(uri), "0"),
                        null,
                        null,
                        sortOrder)

            }
            // Like the other list branches, the caller controls both the filter and its bound
            // arguments.
            ARTICLE ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "article",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder)

            }
            ARTICLE_ID ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "article",
                        projection,
                        "_id = ?",
                        arrayOf(ArticleEntry.getArticleFromUri(uri)),
                        null,
                        null,
                        sortOrder)

            }
            // Looks the row up by its url column, using the value taken from the URI by
            // ArticleEntry.getUrlFromUri.
            ARTICLE_URL ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "article",
                        projection,
                        "url = ?",
                        arrayOf(ArticleEntry.getUrlFromUri(uri)),
                        null,
                        null,
                        sortOrder)

            }
            SAVED_CATEGORY ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "saved_category",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder)
            }
            SAVED_CATEGORY_ID ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "saved_category",
                        projection,
                        "_id = ?",
                        arrayOf(SavedCategoryEntry.getSavedCategoryFromUri(uri)),
                        null,
                        null,
                        sortOrder)
            }
            SAVED_CATEGORY_RELATION ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "saved_category_relation",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder)
            }
            // The saved_category_id filter value comes from
            // SavedCategoryRelationEntry.getSavedCategoryFromUri, not from the caller's selection.
            SAVED_CATEGORY_RELATION_WITH_SAVED_CATEGORY ->{
                retCursor = openHelper?.readableDatabase?.query(
                        "saved_category_relation",
                        projection,
                        "saved_category_id = ?",
                        arrayOf(SavedCategoryRelationEntry.getSavedCategoryFromUri(uri)),
                        null,
                        null,
                        sortOrder)
            }
            else -> throw UnsupportedOperationException("Unknown uri: " + uri)
        }
        // Registering the exact request URI lets the cursor be told to requery when the write
        // methods below call notifyChange. context!! throws if the provider has no context yet.
        retCursor?.setNotificationUri(context!!.contentResolver, uri)
        return retCursor
    }

    /**
     * CATEGORY, SECTION and SAVED_CATEGORY_RELATION build the returned URI from the SQLite row id,
     * and they throw SQLException when insert returns a non-positive id such as -1. ARTICLE and
     * SAVED_CATEGORY build it from the _id found in values instead.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Stays null when openHelper is null: the row-id branches then skip both building the URI
        // and throwing.
        var returnUri: Uri? = null
        val db = openHelper?.writableDatabase

        when (URI_MATCHER.match(uri)) {
            CATEGORY -> {
                val _id = db?.insert("category", null, values)
                if (_id != null) {
                    if (_id > 0) {
                        returnUri = CategoryEntry.buildCategoryUri(_id)
                    } else {
                        throw SQLException("Failed to insert row into " + uri)
                    }
                }
            }
            SECTION -> {
                val _id = db?.insert("section", null, values)
                if (_id != null) {
                    if (_id > 0) {
                        returnUri = SectionEntry.buildSectionUri(_id)
                    } else {
                        throw SQLException("Failed to insert row into " + uri)
                    }
                }
            }
            ARTICLE -> {
                db?.insert("article", null, values)
                // Articles are addressed by the "_id" given in the values, not by the row id
                returnUri = ArticleEntry.buildArticleUri(values?.get("_id").toString())
            }
            // The key is values' _id passed through toString. A missing _id or null values
            // therefore produces the text null in the returned URI.
            SAVED_CATEGORY ->{
                db?.insert("saved_category", null, values)
                returnUri = SavedCategoryEntry.buildSavedCategoryUri(values?.get("_id").toString())
            }
            SAVED_CATEGORY_RELATION ->{
                val _id = db?.insert("saved_category_relation", null, values)
                if (_id != null) {
                    if (_id > 0) {
                        returnUri = SavedCategoryRelationEntry.buildSavedCategoryRelationUri(_id)
                    } else {
                        throw SQLException("Failed to insert row into " + uri)
                    }
                }
            }
            else -> throw UnsupportedOperationException("Unknown uri: " + uri)
        }

        // Sent after every branch that did not throw, including the case where no helper existed
        // and nothing was written.
        context!!.contentResolver.notifyChange(uri, null)

        return returnUri
    }

    /**
     * Only the five list codes are accepted, and the caller's selection decides which rows change.
     * An item URI such as category/5 throws here instead of updating that row.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val db = openHelper?.writableDatabase
        val rowsUpdated = when (URI_MATCHER.match(uri)) {
            CATEGORY -> {
                db?.update("category", values, selection, selectionArgs)
            }
            SECTION -> db?.update("section", values, selection, selectionArgs)
            ARTICLE -> db?.update("article", values, selection, selectionArgs)
            SAVED_CATEGORY -> db?.update("saved_category", values, selection, selectionArgs)
            SAVED_CATEGORY_RELATION -> db?.update("saved_category_relation", values, selection, selectionArgs)
            else -> throw UnsupportedOperationException("Unknown uri: " + uri)
        }
        // rowsUpdated is an Int?. A null from a missing helper is not equal to 0, so observers are
        // notified in that case too, while the returned value falls back to 0.
        if (rowsUpdated != 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return rowsUpdated ?: 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val db = openHelper?.writableDatabase
        val matchCode = URI_MATCHER.match(uri)
        val rowsDeleted = when (matchCode) {
            CATEGORY -> db?.delete("category", selection, selectionArgs)
            SECTION -> db?.delete("section", selection, selectionArgs)
            ARTICLE -> db?.delete("article", selection, selectionArgs)
            SAVED_CATEGORY -> db?.delete("saved_category", selection, selectionArgs)
            SAVED_CATEGORY_RELATION -> db?.delete("saved_category_relation", selection, selectionArgs)
            else -> throw UnsupportedOperationException("Unknown uri: " + uri)
        }

        // A null selection targets every row of the table, and that case always notifies, even
        // when nothing was removed. Otherwise notification happens only when at least one row
        // went. Example: deleting from article with _id = ? that matches nothing returns 0 and
        // sends nothing.
        if (selection == null || rowsDeleted != 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }

        return rowsDeleted ?: 0
    }

    /**
     * Each supported table is filled inside a single transaction. All rows are inserted,
     * setTransactionSuccessful marks the batch for commit, and finally ends it, so an exception
     * thrown mid-loop rolls back the whole batch. A row that insert rejects with -1 is not counted
     * but does not stop the batch. Example: three values where the second fails give a return of
     * 2, with the other two rows committed.
     */
    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        val db = openHelper?.writableDatabase
        val matcher = URI_MATCHER.match(uri)
        // Codes without a branch fall through to ContentProvider's default. That default calls
        // insert once per value, so it throws for any URI insert rejects, but it returns 0 for an
        // empty array.
        when (matcher) {
            CATEGORY -> {
                var returnCount = 0
                db?.beginTransaction()
                try {
                    values.iterator().forEach { contentValues ->
                        val _id = db?.insert("category", null, contentValues)
                        // insert returns -1 when the row could not be written
                        if (_id == null || _id != -1L) {
                            returnCount++
                        }
                    }
                    db?.setTransactionSuccessful()
                } finally {
                    db?.endTransaction()
                }
                // One notification is sent per batch rather than per row. It is sent after
                // endTransaction, so observers requery data that is already committed.
                context!!.contentResolver.notifyChange(uri, null)
                return returnCount
            }
            SECTION -> {
                var returnCount = 0
                db?.beginTransaction()
                try {
                    values.iterator().forEach { contentValues ->
                        val _id = db?.insert("section", null, contentValues)
                        if (_id == null || _id != -1L) {
                            returnCount++
                        }
                    }
                    db?.setTransactionSuccessful()
                } finally {
                    db?.endTransaction()
                }
                context!!.contentResolver.notifyChange(uri, null)
                return returnCount
            }
            ARTICLE -> {
                var returnCount = 0
                db?.beginTransaction()
                try {
                    values.iterator().forEach { contentValues ->
                        val _id = db?.insert("article", null, contentValues)
                        if (_id == null || _id != -1L){
                            returnCount++
                        }
                    }
                    db?.setTransactionSuccessful()
                } finally {
                    db?.endTransaction()
                }
                context!!.contentResolver.notifyChange(uri, null)
                return returnCount
            }
            SAVED_CATEGORY ->{
                var returnCount = 0
                db?.beginTransaction()
                try {
                    values.iterator().forEach { contentValues ->
                        val _id = db?.insert("saved_category", null, contentValues)
                        if (_id == null || _id != -1L){
                            returnCount++
                        }
                    }
                    db?.setTransactionSuccessful()
                } finally {
                    db?.endTransaction()
                }
                context!!.contentResolver.notifyChange(uri, null)
                return returnCount
            }
            SAVED_CATEGORY_RELATION ->{
                var returnCount = 0
                db?.beginTransaction()
                try {
                    values.iterator().forEach { contentValues ->
                        val _id = db?.insert("saved_category_relation", null, contentValues)
                        if (_id == null || _id != -1L){
                            returnCount++
                        }
                    }
                    db?.setTransactionSuccessful()
                } finally {
                    db?.endTransaction()
                }
                context!!.contentResolver.notifyChange(uri, null)
                return returnCount
            }
            else -> return super.bulkInsert(uri, values)
        }
    }

    /**
     * Codes are grouped by hundreds per table, with +1 or +2 for item and filter forms. They only
     * need to differ from each other and from UriMatcher.NO_MATCH, which is -1.
     */
    companion object {
        private const val CATEGORY = 100
        private const val CATEGORY_ID = 101
        private const val ARTICLE = 200
        private const val ARTICLE_ID = 201
        private const val ARTICLE_URL = 202

        private const val SECTION = 500
        private const val SECTION_WITH_CATEGORY = 501

        private const val SAVED_CATEGORY = 600
        private const val SAVED_CATEGORY_ID = 601
        private const val SAVED_CATEGORY_RELATION = 700
        private const val SAVED_CATEGORY_RELATION_WITH_SAVED_CATEGORY = 701

        /**
         * Built once when the companion object is initialised and shared by all instances.
         * Matching only reads it afterwards.
         */
        private val URI_MATCHER = buildUriMatcher()

        /**
         * Registers one path pattern per code under a single authority. # matches one segment of
         * digits and * matches one segment of any text. So category/7 gives CATEGORY_ID, while
         * category/abc matches nothing and makes getType, query, insert, update and delete throw.
         * saved_category/abc, by contrast, is accepted as SAVED_CATEGORY_ID.
         */
        private fun buildUriMatcher(): UriMatcher {
            val authority = "com.lefigaro.recipe_graphql"
            val matcher = UriMatcher(UriMatcher.NO_MATCH)
            matcher.addURI(authority, "category", CATEGORY)
            matcher.addURI(authority, "category/#", CATEGORY_ID)
            matcher.addURI(authority, "section", SECTION)
            // Requires a numeric category id, so a non-digit id never reaches
            // SECTION_WITH_CATEGORY.
            matcher.addURI(authority, "section/category/#", SECTION_WITH_CATEGORY)
            matcher.addURI(authority, "article", ARTICLE)
            // must be registered before "article/*" so the wildcard does not swallow it
            matcher.addURI(authority, "article/article_url/*", ARTICLE_URL)
            matcher.addURI(authority, "article/*", ARTICLE_ID)
            matcher.addURI(authority, "saved_category", SAVED_CATEGORY)
            matcher.addURI(authority, "saved_category/*", SAVED_CATEGORY_ID)
            matcher.addURI(authority, "saved_category_relation", SAVED_CATEGORY_RELATION)
            // Only three-segment URIs match here. saved_category_relation/<id> without the middle
            // segment matches no pattern.
            matcher.addURI(authority, "saved_category_relation/saved_category/*", SAVED_CATEGORY_RELATION_WITH_SAVED_CATEGORY)
            return matcher
        }
    }
}
