/*
 * Deletes article rows that no section refers to. It reads the ids of every article held in
 * sections and the candidate ids for removal, subtracts the first set from the second, and deletes
 * each remaining id from the article table one row at a time. Rows are deleted only when the
 * application context implements GraphQLDatabaseInterface. Otherwise the worker just returns
 * success.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface

class GraphQLCleanerWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val context = applicationContext

        // select all articles which have no parents at all
        val allArticlesInSections = ArticleDirectDatabase.getAllArticlesInSections(applicationContext)
        val possibleArticlesToRemove = ArticleDirectDatabase.getArticlesPossiblyToRemove(applicationContext)
        // Each id still referenced by a section is dropped from the candidates. Ids that are not
        // among the candidates are simply ignored.
        for (articleId in allArticlesInSections) {
            possibleArticlesToRemove.remove(articleId)
        }

        if (possibleArticlesToRemove.size > 0) {
            if (context is GraphQLDatabaseInterface) {
                val database = (context as GraphQLDatabaseInterface).getGraphQLDatabase().writableDatabase
                for (articleId in possibleArticlesToRemove) {
                    database.delete(
                        "article", "_id = ?", arrayOf(articleId)
                    )
                }
            }
        }
        return Result.success()
    }

    companion object {
        fun scheduleWork() {
            val workRequest = OneTimeWorkRequest.Builder(GraphQLCleanerWorker::class.java)
                .build()

            WorkManager.getInstance()
                .enqueue(workRequest)
        }
    }
}
