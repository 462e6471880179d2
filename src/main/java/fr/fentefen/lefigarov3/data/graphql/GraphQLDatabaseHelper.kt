/*
 * Gives the app one shared SQLite helper for the recipe GraphQL database file, created on first
 * request by getInstance. When creation runs postOnCreate, the category table is seeded in a
 * single transaction, and the upgrade hooks add nothing.
 */
package fr.fentefen.lefigarov3.data.graphql

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import fr.fentefen.lefigarov3.Commons
import fr.fentefen.lefigarov3.utils.Utils

class GraphQLDatabaseHelper private constructor(context: Context) : GraphQLAbstractDatabaseHelper(context, DATABASE) {

    override fun preOnUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    override fun postOnUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    /**
     * Throws if the database passed in is null.
     */
    override fun postOnCreate(db: SQLiteDatabase?) = insertBaseCategories(db!!)

    private fun insertBaseCategories(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            // Each Commons array is read at the same index, so they must be equally long and
            // aligned; the id fills both _id and position.
            for ((i, id) in Commons.HARD_CODED_CATEGORY_IDS.withIndex()) {
                db.execSQL("INSERT INTO category (_id, position, name, ranking_type, domain, server_id, url)"
                        + " values(" + id + ", " + id + ", '" + Commons.HARD_CODED_CATEGORY_NAMES[i]
                        + "', '" + Commons.HARD_CODED_RANKING_TYPES[i] + "', '" + Commons.HARD_CODED_DOMAINS[i]
                        + "', '" + Commons.HARD_CODED_SERVER_IDS[i] + "', '" + Commons.HARD_CODED_URLS[i] + "');")
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // An error skips setTransactionSuccessful, so endTransaction rolls back every row
            // inserted so far, and the error is handled here rather than rethrown.
            Utils.handleException(e)
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val DATABASE = "recipe_graphql.db"

        @Synchronized
        fun getInstance(context: Context): GraphQLAbstractDatabaseHelper {
            if (sInstance == null) {
                sInstance = GraphQLDatabaseHelper(context)
            }
            return sInstance!!
        }
    }
}
