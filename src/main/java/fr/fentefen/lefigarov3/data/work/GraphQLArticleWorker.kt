/*
 * Fetches one article in the background through GraphQL, by resource id or by url, and passes the
 * response to SectionUtils.proceedWithArticleResponse. When a url is given and the database holds
 * a positive modified timestamp for it, a lighter content-type request compares timestamps first,
 * and the full download is skipped if they match. Callers enqueue it with scheduleWork, whose
 * input keys must match those read in doWork. Errors are reported to the application, and the
 * handler still runs with a null body.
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
import fr.fentefen.lefigarov3.data.ArticleDatabaseService
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.model.graphql.helper.SingleArticleResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import org.json.JSONObject
import retrofit2.Call

class GraphQLArticleWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val articleUrl = inputData.getString("url")
        val articleResourceId = inputData.getString("resource_id")
        val favourite = inputData.getBoolean("article_favourite", false)

        // With neither identifier there is nothing to request, so the work ends as a success
        // without any network call.
        if (TextUtils.isEmpty(articleUrl) && TextUtils.isEmpty(articleResourceId)) {
            return Result.success()
        }

        // The current time serves as the favourite id. 0 means not a favourite, which is what the
        // favouriteId > 0 check below relies on.
        val favouriteId = if (favourite) System.currentTimeMillis() else 0L

        try {
            var isModifiedTimeDifferent = true // stays true when the url or its stored timestamp is missing
            if (!TextUtils.isEmpty(articleUrl)) {
                val timestamp = ArticleDirectDatabase.getModifiedTimestamp(applicationContext, articleUrl)
                // A timestamp of 0 or less means there is no usable stored value, so the
                // comparison request is skipped and the article is downloaded.
                if (timestamp > 0) {
                    // JSONObject.quote adds the surrounding quotes and escapes characters such as
                    // quotes and backslashes, so the url is embedded as a valid JSON string.
                    val requestJson =  String.format("{\n\"url\": %s\n}", JSONObject.quote(articleUrl))
                    val resourceInfoResponseCall = GraphQLRestClient.getRestGraphQL().getContentType(requestJson)
                    val resourceInfoResponse = resourceInfoResponseCall.execute()
                    // A null body counts as a change and forces a full download. Only an equal
                    // server timestamp avoids it.
                    isModifiedTimeDifferent = if (resourceInfoResponse.body() != null) {
                        resourceInfoResponse.body()?.modifiedTimestamp != timestamp
                    } else {
                        true
                    }
                }
            }
            // if modified time is different (or if cannot be defined) then download article
            if (isModifiedTimeDifferent) {
                val singleArticleResponseCall: Call<SingleArticleResponse>
                // The resource id takes precedence over the url when both are supplied.
                if (!TextUtils.isEmpty(articleResourceId)) {
                    val requestJson = String.format("{\n\"id\": %s}", JSONObject.quote(articleResourceId))
                    singleArticleResponseCall =
                        GraphQLRestClient.getRestGraphQL().getGraphQLArticleId(requestJson)
                } else {
                    // then url
                    val articleUrlQuoted = JSONObject.quote(articleUrl)
                    val requestJson = String.format("{\n\"url\": %s}", articleUrlQuoted)
                    singleArticleResponseCall =
                        GraphQLRestClient.getRestGraphQL().getGraphQLArticleUrl(requestJson)
                }
                // The blocking execute() is used because Worker.doWork already runs off the main
                // thread.
                val singleArticleResponse = singleArticleResponseCall.execute()
                // Retrofit leaves body() null for unsuccessful responses, and it is passed on
                // unchanged.
                SectionUtils.proceedWithArticleResponse(
                    applicationContext,
                    singleArticleResponse.body(),
                    articleResourceId,
                    articleUrl,
                    favouriteId
                )
            } else if (favouriteId > 0) {
                // Here articleUrl is non-empty, because isModifiedTimeDifferent can only become
                // false inside the url branch. The article is marked as a favourite without being
                // downloaded again.
                ArticleDatabaseService.setFavouriteArticleByUrl(applicationContext, articleUrl, true)
            }
        } catch (exc: Exception) {
            val contextApplication = applicationContext
            if (contextApplication is LeFenbelixApplicationInterface) {
                (contextApplication as LeFenbelixApplicationInterface).handleException(exc)
            }
            // The handler is called with a null body after any exception from the network or
            // database calls, so failed fetches go through it too.
            SectionUtils.proceedWithArticleResponse(
                applicationContext, null, articleResourceId, articleUrl, favouriteId
            )
        }

        // Success is returned even after an exception, so WorkManager does not retry a failed
        // fetch.
        return Result.success()
    }

    companion object {
        /**
         * A null url or id is accepted here, but doWork exits early when both are empty.
         */
        fun scheduleWork(url: String?, id: String?, makeFavourite: Boolean = false) {
            val data = Data.Builder()
                .putString("url", url)
                .putString("resource_id", id)
                .putBoolean("article_favourite", makeFavourite)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(GraphQLArticleWorker::class.java)
                .setInputData(data)
                .build()

            WorkManager.getInstance()
                .enqueue(workRequest)
        }
    }
}
