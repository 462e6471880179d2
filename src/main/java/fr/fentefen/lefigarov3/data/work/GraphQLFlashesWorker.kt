/*
 * Fetches one page of up to 20 flashes for a category in the background and hands the result to
 * SectionUtils. scheduleWork packs the offset and the category id into the input data, and doWork
 * reads them back. doWork then builds the JSON variables from the category's domain, runs the
 * request synchronously and stores the body at positions starting one past the offset. On an
 * exception the application is told when it implements LeFenbelixApplicationInterface, and the
 * category's fragment is informed of the failure.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.ArticleUtils

/**
 * Downloads one page of news flashes into a flash category, limited to the category's domain
 * when it has one.
 */
class GraphQLFlashesWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {

        /**
         * @param offset    offset of the first flash of the page
         */
        fun scheduleWork(offset: Int, categoryId: Long) {
            // The keys must match those read in doWork.
            val inputData = Data.Builder().putInt("offset", offset).putLong("category_id", categoryId).build()
            val workRequest = OneTimeWorkRequest.Builder(GraphQLFlashesWorker::class.java)
                .setInputData(inputData)
                .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        // -1 marks a missing category id; then nothing is fetched and the work still succeeds.
        val categoryId = inputData.getLong("category_id", -1)
        val offset = inputData.getInt("offset", 0)
        if (categoryId != -1L) {
            try {
                val domain = ArticleUtils.getGraphQLCategory(applicationContext, categoryId)?.domain
                // A null domain also takes the first branch: for example, offset 40 gives
                // {"limit": 20,"offset": 40}, while a domain "x" with offset 0 gives {"domains":
                // ["x"],"limit": 20,"offset": 0}.
                val data = if (TextUtils.isEmpty(domain))
                    String.format("{\"limit\": 20,\"offset\": %d}", offset)
                else
                    String.format("{\"domains\": [\"%s\"],\"limit\": 20,\"offset\": %d}", domain, offset)
                val response = GraphQLRestClient.getRestGraphQL().getGraphQLFlashes(data).execute()
                // Positions start one past the offset, so only the first page replaces older rows.
                SectionUtils.proceedWithFlashResponse(applicationContext, response.body(), categoryId, offset + 1)
            } catch (e: Exception) {
                if (applicationContext is LeFenbelixApplicationInterface) {
                    (applicationContext as LeFenbelixApplicationInterface).handleException(e)
                }
                SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, categoryId)
            }
        }
        return Result.success()
    }
}
