/*
 * Rebuilds the "Ma Une" grid and list from the categories marked as chosen. getChosenIds reads
 * their server ids from the content provider. doWork formats them as a JSON array into
 * GraphQLCommons.MA_UNE_CALL_VARIABLES, runs the request synchronously and passes the body with
 * the ids to SectionUtils.proceedWithMaUneResponse. On an exception the application is told when
 * it implements LeFenbelixApplicationInterface, and both categories report failure. The work
 * reports success in every case, so WorkManager does not retry it.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.database.Cursor

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.GraphQLCommons
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry
import fr.fentefen.lefigarov3.data.model.graphql.helper.MaUneResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface

/**
 * Downloads "Ma Une", the sections the user chose, into the grid (74089) and list (74090)
 * categories.
 */
class GraphQLMaUneWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {

        fun scheduleWork() {
            // The request has no constraints, so it also runs offline; a failed call then ends in
            // doWork's catch.
            val workRequest = OneTimeWorkRequest.Builder(GraphQLMaUneWorker::class.java)
                .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    /**
     * Server ids of the chosen categories, in the user's order.
     */
    private fun getChosenIds(): List<String> {
        val ids = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            // Only the server id is projected, which is why it is read from column 0; a row
            // matches when chosen equals "1".
            cursor = applicationContext.contentResolver.query(CategoryEntry.CONTENT_URI,
                arrayOf(CategoryEntry.COLUMN_SERVER_ID), "chosen = ?", arrayOf("1"), CategoryEntry.COLUMN_USER_POSITION)
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val serverId = cursor.getString(0)
                    // Chosen rows with a null or empty server id are dropped, so the list can be
                    // shorter than the number of chosen rows.
                    if (!serverId.isNullOrEmpty()) {
                        ids.add(serverId)
                    }
                    cursor.moveToNext()
                }
            }
        } finally {
            cursor?.close()
        }
        return ids
    }

    override fun doWork(): Result {
        try {
            val chosenIds = getChosenIds()
            // With nothing chosen, an empty response clears both lists.
            val maUneResponse = if (chosenIds.isEmpty()) {
                MaUneResponse(null)
            } else {
                // Example: ids "12" and "7" become the JSON text ["12","7"] before going into the
                // template.
                val data = String.format(GraphQLCommons.MA_UNE_CALL_VARIABLES, CommonsLowerBase.sGson.toJson(chosenIds))
                // For a non-success HTTP status, body() is null and is passed on as such.
                GraphQLRestClient.getRestGraphQL().getMaUne(data).execute().body()
            }
            SectionUtils.proceedWithMaUneResponse(applicationContext, maUneResponse, chosenIds)
        } catch (e: Exception) {
            if (applicationContext is LeFenbelixApplicationInterface) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            }
            SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, GraphQLCategories.MA_UNE_GRID)
            SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, GraphQLCategories.MA_UNE_LIST)
        }
        return Result.success()
    }
}
