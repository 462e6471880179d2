/*
 * Fetches the newsletter list from the GraphQL endpoint with a fixed category and premium filter.
 * It replaces the shared CommonsBase.NEWSLETTERS list with the result sorted by position and saves
 * it through ArticleUtils. scheduleWork enqueues one run.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.utils.ArticleUtils

class DownloadNewslettersWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        fun scheduleWork() {
            val workRequest = OneTimeWorkRequest.Builder(DownloadNewslettersWorker::class.java)
                    .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        val newslettersResponseData = GraphQLRestClient.getRestGraphQL().getNewsletters("{\"categories\":[\"actualite\",\"culture_loisirs\",\"\u00e9conomie\",\"premium\"],\"premium\":\"PREMIUM\"}")
                .execute().body()
        // Any missing part of the response leaves the existing list untouched, and the worker
        // still reports success.
        val newslettersData = newslettersResponseData?.data?.allNewsletters
        val newsletters = newslettersData?.newsletters
        if (newsletters != null) {
            CommonsBase.NEWSLETTERS.clear()
            // sortedBy is stable, so newsletters with equal positions keep their server order.
            CommonsBase.NEWSLETTERS.addAll(newsletters.sortedBy { it.position })
            ArticleUtils.saveNewsletters(applicationContext)
        }
        return Result.success()
    }
}
