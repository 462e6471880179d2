/*
 * Runs a paginated full-text search in the background through WorkManager. scheduleWork puts the
 * query, page offset and category id into the work's input Data under the keys "search", "offset"
 * and "category_id", and doWork reads them back under the same keys. doWork builds a JSON request
 * body and runs the GraphQL search call synchronously on the worker thread. The body that comes
 * back, or null when the call throws IOException, goes to SectionUtils.proceedWithSearchResponse
 * with the offset and category, so the results can be placed on the right page.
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
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.model.graphql.helper.SearchResourceResponse

import org.json.JSONObject

import java.io.IOException

import retrofit2.Response

class GraphQLSearchWorker(context: Context, params: WorkerParameters):Worker(context, params) {

    companion object {

        /**
         * Page size sent as the limit of each search request; GraphQLTagWorker reuses it, so the
         * third page of either is offset 60.
         */
        const val ARTICLES_PER_PAGE = 30

        /**
         * A null or empty query enqueues nothing, so no work runs and SectionUtils gets no
         * callback for it.
         */
        fun scheduleWork(query: String?, offset: Int, categoryId: Long) {
            if (query != null && query.isNotEmpty()) {
                val inputData = Data.Builder().putString("search", query).putInt("offset", offset).putLong("category_id", categoryId).build()
                val workRequest = OneTimeWorkRequest.Builder(GraphQLSearchWorker::class.java)
                    .setInputData(inputData)
                    .build()
                WorkManager.getInstance().enqueue(workRequest)
            }
        }
    }

    override fun doWork(): Result {
        val search = inputData.getString("search")
        val offset = inputData.getInt("offset", 0)
        // A missing category falls back to SEARCH, which is not the recipe id, so the general body
        // is built.
        val categoryId = inputData.getLong("category_id", GraphQLCategories.SEARCH)
        if (!search.isNullOrEmpty()) {
            // Escape the user query so it stays a valid JSON string value
            val query = JSONObject.quote(search).let { it.substring(1, it.length - 1) }
            val data =
                if (categoryId == GraphQLCategories.SEARCH_RECIPE)
                    // Recipe searches ask only for resourcesType RECIPE and send no domains list.
                    String.format("{\"query\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d,\"resourcesType\": [\"RECIPE\"]}", query, ARTICLES_PER_PAGE, offset)
                else
                    if (!TextUtils.isEmpty("MADAME"))
                        String.format("{\"query\": \"%s\",\"domains\": [\"%s\"],\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}", query, "MADAME", ARTICLES_PER_PAGE, offset)
                    else
                        String.format("{\"query\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}", query, ARTICLES_PER_PAGE, offset)
            // Only IOException is caught, and it leaves response null; an error response also
            // gives a null body(), so the handler must cope with null either way.
            val response: Response<SearchResourceResponse>? = try {
                GraphQLRestClient.getRestGraphQL().getGraphQLSearch(data).execute()
            } catch (e: IOException) {
                null
            }
            SectionUtils.proceedWithSearchResponse(applicationContext, response?.body(), offset, categoryId)
        }
        // Success is returned even after a failed call, so WorkManager does not retry; failures
        // reach the UI only through the null body.
        return Result.success()
    }
}
