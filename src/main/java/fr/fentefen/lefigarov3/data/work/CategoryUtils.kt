/*
 * Applies a configuration response from the server to local state. Policy keys go into their own
 * preferences file, and sections replace the category table. Ranking defaults are set on shared
 * CommonsBase fields and saved, and events are rebuilt in ArticleCommons.sEvents and stored as
 * JSON. For sections, the user's choices from any stored category with the same id are carried
 * over before all rows are written in one transaction. Rows missing from the batch are then
 * deleted, the named categories are sent to Firebase App Indexing, and observers of the category
 * content URI are notified.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface
import fr.fentefen.lefigarov3.data.model.graphql.Category
import fr.fentefen.lefigarov3.data.model.graphql.helper.ConfigurationResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.ArticleUtils
import fr.fentefen.lefigarov3.utils.UtilsBase

object CategoryUtils {

    /**
     * Uses the app's GraphQL database only when the application implements
     * GraphQLDatabaseInterface; with any other application the database stays null, every write
     * below is skipped through the safe calls, yet indexing and the change notification still run.
     */
    private fun proceedWithCategories(context: Context, categories: MutableList<Category>) {
        // One timestamp is shared by every category in this batch; rows that do not carry it are
        // later treated as no longer sent by the server.
        val updateTime = System.currentTimeMillis()
        var writableDatabase: SQLiteDatabase? = null
        try {
            val application = context.applicationContext
            if (application is GraphQLDatabaseInterface) {
                val myHelper = application.graphQLDatabase
                writableDatabase = myHelper.writableDatabase
            } else {
                writableDatabase = null
            }
        } catch (e: Exception) {
            val application = context.applicationContext
            if (application is LeFenbelixApplicationInterface) {
                val app = application
                app.handleException(e)
            }
            // Opening the database failed, so nothing is written, indexed or notified.
            return
        }

        val values = ArrayList<ContentValues>()
        val indexableList = ArrayList<Indexable>()
        for (category in categories) {
            category.setUpdateTimestamp(updateTime)

            // Migrate data.
            val oldCategory = ArticleUtils.getGraphQLCategory(context, category.getId())
            // Keeps the chosen flag, user position and update date from the stored row, so a
            // refresh from the server does not reset what the user set.
            if (oldCategory != null) {
                category.setIsChosen(oldCategory.isChosen())
                category.setUserPosition(oldCategory.getUserPosition())
                category.setDateUpdated(oldCategory.getDateUpdated())
            }

            val contentValues = category.getContentValues()
            values.add(contentValues)
            // Only categories with a non-empty name get an app-indexing entry, whose URL ends with
            // the category id.
            if (!TextUtils.isEmpty(category.getName())) {
                val indexable = Indexable.Builder()
                        .setUrl("http://fenbelix.fr/section/" + category.getId())
                        .setName(category.getName())
                        .build()
                indexableList.add(indexable)
            }
        }
        try {
            writableDatabase?.beginTransaction()
            for (contentValues in values) {
                // CONFLICT_REPLACE overwrites an existing row with the same key, so sending a
                // section again updates it instead of failing.
                writableDatabase?.insertWithOnConflict("category", "_id", contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // Deletes rows whose timestamp differs from this batch, limited to rows whose _id is
            // below the fixed bound, so rows at or above it are kept even when stale.
            writableDatabase?.delete("category", "update_timestamp != ? AND _id < ?", arrayOf<String>(java.lang.Long.toString(updateTime), "74088"))
            // This is marked before indexing, so an error from Firebase still lets endTransaction
            // in the finally block commit the rows.
            writableDatabase?.setTransactionSuccessful()
            val firebaseAppIndex = FirebaseAppIndex.getInstance(context)
            val indexables = indexableList.toTypedArray()
            firebaseAppIndex.update(*indexables)
        } catch (e: Exception) {
            val application = context.applicationContext
            if (application is LeFenbelixApplicationInterface) {
                val app = application
                app.handleException(e)
            }
        } finally {
            writableDatabase?.endTransaction()
        }
        // Empties the caller's list, which is the sections list of the response, so that list is
        // empty after this call.
        categories.clear()
        values.clear()
        context.contentResolver.notifyChange(ArticleDatabaseContract.CategoryEntry.CONTENT_URI, null)
    }


    /**
     * A null response, or a null part of it, is skipped, and the matching stored data stays as it
     * was.
     */
    fun proceedWithConfiguration(context: Context, configurationResponse: ConfigurationResponse?) {
        if (configurationResponse != null) {
            var editor: SharedPreferences.Editor
            val policyKeys = configurationResponse.policyKeys
            if (policyKeys != null) {
                editor = context.getSharedPreferences("com.lefigaro.recipe.policy_keys", Context.MODE_PRIVATE).edit()
                for (key in policyKeys.keys) {
                    editor.putString(key, policyKeys[key])
                }
                editor.apply()
            }
            val sections = configurationResponse.sections
            if (sections != null) {
                proceedWithCategories(context, sections)
            }
            val rankingTypesConfiguration = configurationResponse.rankingTypes
            if (rankingTypesConfiguration != null) {
                CommonsBase.TOPIC_DEFAULT_RANKING_TYPE = rankingTypesConfiguration.defaultTopicRankingType
                CommonsBase.SECTION_DEFAULT_RANKING_TYPE = rankingTypesConfiguration.defaultSectionRankingType
                UtilsBase.saveDefaultRankingTypes(context)
            }
            val events = configurationResponse.events
            if (events != null) {
                // The in-memory map is rebuilt from scratch and keyed by topic, so of two valid
                // events with the same topic the later one wins, and events that fail isValid
                // after formatDate are dropped.
                ArticleCommons.sEvents.clear()
                for (event in events) {
                    event.formatDate()
                    if (event.isValid()) {
                        ArticleCommons.sEvents[event.getTopic()] = event
                    }
                }
                // commit writes synchronously, unlike the apply calls above.
                context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit().putString("com.lefigaro.recipe.settings.events_data", CommonsLowerBase.sGson.toJson(ArticleCommons.sEvents)).commit()
            }
        }
    }
}
