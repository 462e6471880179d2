/*
 * Downloads a topic, a special kind of section, in the background. scheduleWork always enqueues.
 * doWork checks that url and ranking type are non-empty and the category id is positive, then
 * sends them as a JSON body to the GraphQL topic endpoint. The body goes to
 * SectionUtils.proceedWithTopicResponse, and for the TOPIC category the returned name is also
 * stored by url in ArticleCommons.sSectionsNames. Any exception is reported to the application and
 * turned into a possible failure notice.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface

class GraphQLTopicWorker(context: Context, params: WorkerParameters):Worker(context, params) {

    companion object {

        /**
         * Special type of a Section
         * @param categoryId
         * @param url
         * @param rankingType
         */
        fun scheduleWork(categoryId: Long, url: String, rankingType: String) {
            // Nothing is checked here; GraphQLSectionWorker only makes sure url and rankingType
            // are non-null, so empty values are filtered out in doWork.
            val inputData = Data.Builder().putString("url", url).putLong("category_id", categoryId).putString("ranking_type", rankingType).build()
            val workRequest = OneTimeWorkRequest.Builder(GraphQLTopicWorker::class.java)
                .setInputData(inputData)
                .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        val url = inputData.getString("url")
        val rankingType = inputData.getString("ranking_type")
        // The default 0 fails the positive-id check below, so work with no stored id ends without
        // a request.
        val categoryId = inputData.getLong("category_id", 0)
        // Invalid input returns success quietly, without informing the fragment.
        if (url != null && url.isNotEmpty() && rankingType != null && rankingType.isNotEmpty() && categoryId > 0) {
            try {
                val data = String.format("{\n" +
                        "\"url\": \"%s\",\n" +
                        "\"rankingType\": \"%s\"\n" +
                        "}", url, rankingType)
                // A synchronous call on the worker thread; exceptions from it or from the handling
                // below go to the catch block.
                val response = GraphQLRestClient.getRestGraphQL().getGraphQLTopic(data).execute()
                //TODO is the following still necessary?
                if (categoryId == GraphQLCategories.TOPIC) {
                    if (!TextUtils.isEmpty(response.body()?.name)) {
                        ArticleCommons.sSectionsNames[url] = response.body()?.name
                    }
                }
                // body() may be null for an error response and is passed on as it is.
                SectionUtils.proceedWithTopicResponse(applicationContext, categoryId, response.body())
            } catch (e: Exception) {
                if (applicationContext is LeFenbelixApplicationInterface) {
                    (applicationContext as LeFenbelixApplicationInterface).handleException(e)
                }
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, categoryId)
            }
        }
        // Success is returned on every path, so WorkManager never runs the work again.
        return Result.success()
    }
}
