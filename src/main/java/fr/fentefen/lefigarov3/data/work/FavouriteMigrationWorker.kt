/*
 * Moves favourite articles from the old article table to fresh copies fetched from the GraphQL
 * API, in stages stored as an integer in the data preferences. Stage 0 reads the url and timestamp
 * of every article in the main favourite category and saves them as url-to-timestamp pairs in a
 * dedicated preferences file, then sets the stage to 1. In the same run, the next step fetches
 * each saved url over HTTPS and passes the response to SectionUtils.proceedWithArticleResponse
 * along with the original timestamp. After each fetch it removes that entry. The stage becomes 2,
 * which ends all later runs, only when no article came back missing.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleAbstractDatabaseHelper
import fr.fentefen.lefigarov3.data.model.graphql.helper.SingleArticleResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import org.json.JSONObject

class FavouriteMigrationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        fun scheduleWork() {
            val workRequest = OneTimeWorkRequest.Builder(FavouriteMigrationWorker::class.java)
                    .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        val mainDataSharedPreferences = applicationContext.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
        val currentMigrationStage = mainDataSharedPreferences.getInt("com.lefigaro.recipe.settings.favourite_migration", 0)
        if (currentMigrationStage < 2) {
            var isComplete = true

            // Stage 0: copy the favourites from the database into preferences.
            if (currentMigrationStage == 0) {
                val application = applicationContext
                // If the application does not provide this database, the stage stays at 0, but the
                // fetch step below still runs on whatever the migration preferences already hold.
                if (application is ArticleAbstractDatabaseHelper.ArticleDatabaseInterface) {
                    val database = application.database
                    val db: SQLiteDatabase? = database.readableDatabase
                    val idsToMigrate: ArrayList<String> = arrayListOf()
                    val timestampsToMigrate: ArrayList<Long> = arrayListOf()
                    val sqLiteDatabase = db
                    if (sqLiteDatabase != null) {
                        var cursor: Cursor? = null
                        try {
                            cursor = sqLiteDatabase.query("article", arrayOf("url", "update_timestamp"),
                                    "category_id = ?",
                                    arrayOf(CommonsBase.MAIN_FAVOURITE_CATEGORY_ID.toString()), null, null, null)
                            // Both lists are filled in step, so index i of each refers to the same
                            // row.
                            if (cursor != null && !cursor.isClosed && cursor.moveToFirst()) {
                                while (!cursor.isAfterLast) {
                                    idsToMigrate.add(cursor.getString(0))
                                    timestampsToMigrate.add(cursor.getLong(1))
                                    cursor.moveToNext()
                                }
                            }
                        } catch (e: Exception) {
                            val finalApplication = applicationContext
                            if (finalApplication is LeFenbelixApplicationInterface) {
                                finalApplication.handleException(e)
                            }
                        } finally {
                            cursor?.close()
                        }
                    }

                    // Save the favourites locally.
                    val editor = applicationContext.getSharedPreferences("com.lefigaro.recipe.favourite_migration", Context.MODE_PRIVATE).edit()
                    // Clearing first makes a rerun of stage 0 start from the current database
                    // contents instead of adding to an earlier copy.
                    editor.clear()
                    for (i in idsToMigrate.indices) {
                        editor.putLong(idsToMigrate[i], timestampsToMigrate[i])
                    }
                    // commit writes synchronously, so the saved list is on disk before the stage
                    // number changes to 1.
                    editor.commit()
                    applicationContext.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE).edit().putInt("com.lefigaro.recipe.settings.favourite_migration", 1).commit()
                }
            }

            // Stage 1: fetch and store every saved favourite, removing each one once done.
            val migrationPrefs = applicationContext.getSharedPreferences("com.lefigaro.recipe.favourite_migration", Context.MODE_PRIVATE)
            val currentMigrations = migrationPrefs.all
            // The keys are copied into a list first, because entries are removed from the same
            // preferences inside the loop.
            val apiIdsToMigrate = ArrayList<String>(currentMigrations.keys)
            if (!apiIdsToMigrate.isEmpty()) {
                for (currentId in apiIdsToMigrate) {
                    // Entries with an empty key are left in place but do not block completion.
                    if (!TextUtils.isEmpty(currentId)) {
                        val newId = JSONObject.quote(currentId.replace("http://", "https://"))
                        val resourceResult = GraphQLRestClient.getRestGraphQL().getGraphQLArticleUrl("""{
"url": ${newId}}""").execute()
                        val resourceResponse: SingleArticleResponse? = resourceResult.body()
                        val data = resourceResponse?.data
                        val article = data?.resource?.article
                        if (article != null) {
                            // Passes the stored key in its original http form with its saved
                            // timestamp, which defaults to 0 if absent.
                            SectionUtils.proceedWithArticleResponse(applicationContext, resourceResult.body(), null, currentId, migrationPrefs.getLong(currentId, 0))
                            // Removed right away with commit, so an interrupted run resumes with
                            // only the favourites not yet fetched.
                            migrationPrefs.edit().remove(currentId).commit()
                            try {
                                // Waits one second after each fetched article before the next
                                // request.
                                Thread.sleep(1000)
                            } catch (e: Exception) {
                                // Ignored.
                            }
                        } else {
                            // A missing article keeps its entry and holds the stage below 2, so a
                            // later run tries it again.
                            isComplete = false
                        }
                    }
                }
            }

            // The migration is marked as finished only when every favourite was fetched.
            if (isComplete) {
                applicationContext.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE).edit().putInt("com.lefigaro.recipe.settings.favourite_migration", 2).commit()
            }
        }
        // Always reports success, so further attempts depend on the worker being scheduled again.
        return Result.success()
    }
}
