/*
 * Loads one page of articles that carry a given tag, in the background. scheduleWork stores tag,
 * offset and category id under "tag", "offset" and "category_id", and doWork reads the same keys.
 * doWork asks the GraphQL tag endpoint for ARTICLES_PER_PAGE items starting at the offset and
 * passes the body to SectionUtils.proceedWithTagResponse. Any exception is reported to the
 * application when it supports that, and turned into a possible failure notice for the category.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.communication.GraphQLApiCalls
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface

class GraphQLTagWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {

        /**
         * Downloads list of articles in a section
         * @param tag   a key of the section
         * @param offset    offset id of pagination
         */
        fun scheduleWork(tag: String?, offset: Int, categoryId: Long = GraphQLCategories.SEARCH_TAG) {
            // A null or empty tag enqueues nothing; categoryId defaults to SEARCH_TAG, while
            // GraphQLSectionWorker passes SHOPPING for its shopping case.
            if (!TextUtils.isEmpty(tag)) {
                val inputData = Data.Builder().putString("tag", tag).putInt("offset", offset).putLong("category_id", categoryId).build()
                val workRequest = OneTimeWorkRequest.Builder(GraphQLTagWorker::class.java)
                    .setInputData(inputData)
                    .build()
                WorkManager.getInstance().enqueue(workRequest)
            }
        }
    }

    override fun doWork(): Result {
        val tag = inputData.getString("tag")
        val categoryId = inputData.getLong("category_id", GraphQLCategories.SEARCH_TAG)
        val offset = inputData.getInt("offset", 0)
        if (tag != null && tag.isNotEmpty()) {
            try {
                val call: GraphQLApiCalls = GraphQLRestClient.getRestGraphQL()
                // The limit is fixed at GraphQLSearchWorker.ARTICLES_PER_PAGE, so offset 30 asks
                // for the second page of 30.
                val data: String = String.format("{\"tag\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}", tag, GraphQLSearchWorker.ARTICLES_PER_PAGE, offset)
                val response = call.getGraphQLTag(data).execute()
                // A null body from an error response is still passed on; only thrown exceptions
                // reach the catch block.
                SectionUtils.proceedWithTagResponse(applicationContext, response.body(), categoryId, offset)
            } catch (e: Exception) {
                if (applicationContext is LeFenbelixApplicationInterface) {
                    (applicationContext as LeFenbelixApplicationInterface).handleException(e)
                }
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, categoryId)
            }
        }
        // Success is returned after failures too, so WorkManager does not retry the work.
        return Result.success()
    }
}
