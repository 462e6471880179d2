/*
 * Runs a one-off migration of saved authors in the background. The worker reads every key from the
 * old authors preferences and sends them as an "ids" JSON array to the GraphQL migration endpoint.
 * It then writes each returned id and name into a new preferences file and subscribes to that
 * author's push topic. A boolean flag in the settings preferences records completion, so once it
 * is set, later runs do nothing. scheduleWork enqueues the worker with WorkManager, and doWork
 * reports success even when the request fails.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.BaseDownloadService

class AuthorsMigrationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        /**
         * Each call enqueues a separate request with no constraints; runs that start after the
         * completion flag is set return without doing any work.
         */
        fun scheduleWork() {
            val workRequest = OneTimeWorkRequest.Builder(AuthorsMigrationWorker::class.java)
                    .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }


    override fun doWork(): Result {

        val sharedPreferences = applicationContext.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
        if (!sharedPreferences.getBoolean("com.lefigaro.recipe.settings.authors_migration", false)) {
            var wasSuccess = true
            val authorsPrefs = applicationContext.getSharedPreferences("com.lefigaro.recipe.author_save", Context.MODE_PRIVATE)
            val startMap = authorsPrefs.all!!
            if (startMap.isNotEmpty()) {
                // The stored keys are the author ids; copying them into a set lets Gson serialise
                // them as a plain JSON array, e.g. {"ids": ["12","34"]}.
                val authorKeys = HashSet(startMap.keys)
                val response = GraphQLRestClient.getRestGraphQL().getAuthorsMigration("""{
"ids": ${CommonsLowerBase.sGson.toJson(authorKeys)}}""").execute()
                val authorMigrationResponse = response.body()
                // Only a successful HTTP status with a parsed body counts; otherwise the flag
                // stays unset and a later run repeats the whole request.
                if (response.isSuccessful && authorMigrationResponse != null) {
                    val authorMigrations = authorMigrationResponse.authors
                    val newEditor = applicationContext.getSharedPreferences("com.lefigaro.recipe.author_save_new", Context.MODE_PRIVATE).edit()
                    for (migration in authorMigrations) {
                        newEditor.putString(migration.id, migration.name)
                        BaseDownloadService.subscribePush(applicationContext, CommonsBase.GCM_PREFIX_AUTHORS + migration.id, true)
                    }
                    newEditor.apply()
                } else {
                    wasSuccess = false
                }
            }
            // An empty old store also reaches here with wasSuccess still true, so the migration is
            // marked done without any network call.
            if (wasSuccess) {
                sharedPreferences.edit().putBoolean("com.lefigaro.recipe.settings.authors_migration", true).apply()
                startMap.clear()
            }
        }
        // Success is returned even after a failed request, so WorkManager does not retry this
        // request by itself.
        return Result.success()
    }
}
