/*
 * Downloads one section's article ranking, either itself or by handing it to a more specific
 * worker. scheduleWork sends the two MA_UNE category ids to GraphQLMaUneWorker and otherwise
 * enqueues this worker with url, ranking type and category id. doWork passes those values straight
 * to makeDownload. makeDownload fills a missing url or ranking type from the stored category, then
 * sends shopping to GraphQLTagWorker and topics to GraphQLTopicWorker. Any other section goes
 * through a synchronous page request, whose download time and result are stored through
 * ArticleCommons and SectionUtils.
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
import fr.fentefen.lefigarov3.data.model.SectionInfo
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.ArticleUtils

import retrofit2.Response

class GraphQLSectionWorker(context: Context, params: WorkerParameters):Worker(context, params) {

    companion object {

        /**
         * url and rankingType may be null here; makeDownload resolves them later from the category
         * id.
         */
        fun scheduleWork(categoryId: Long, url: String? = null, rankingType: String? = null) {
            if (categoryId == GraphQLCategories.MA_UNE_GRID || categoryId == GraphQLCategories.MA_UNE_LIST) {
                GraphQLMaUneWorker.scheduleWork()
            } else {
                val inputData = Data.Builder().putString("url", url).putString("ranking_type", rankingType).putLong("category_id", categoryId).build()
                val workRequest = OneTimeWorkRequest.Builder(GraphQLSectionWorker::class.java)
                    .setInputData(inputData)
                    .build()
                WorkManager.getInstance().enqueue(workRequest)
            }
        }

        fun makeDownload(context: Context, categoryId: Long, urlInput: String? = null, rankingTypeInput: String? = null) {
            var url = urlInput
            var rankingType = rankingTypeInput
            var isTopic = false
            // Both values must be present to skip the lookup; if either is empty and the id is
            // positive, both are replaced from the stored category, even a value the caller
            // supplied. An unknown category leaves both null, so no request is made.
            if ((TextUtils.isEmpty(url) || TextUtils.isEmpty(rankingType)) && categoryId > 0) {
                // Use global category
                val category = ArticleUtils.getGraphQLCategory(context, categoryId)
                url = category?.url
                rankingType = category?.rankingType
                category?.name
                isTopic = category?.isTopic ?: false
            }
            // Shopping is checked after the lookup and ignores url and rankingType, always loading
            // the fixed tag "shopping" from offset 0.
            if (categoryId == GraphQLCategories.SHOPPING) {
                // Special specific case
                GraphQLTagWorker.scheduleWork("shopping", 0, GraphQLCategories.SHOPPING)
            } else {
                // Now call the API
                if (isTopic && url != null && rankingType != null) {
                    // Topics are handed to another enqueued worker, so this call returns before
                    // any download; empty strings pass this null check and are rejected later in
                    // GraphQLTopicWorker.doWork.
                    GraphQLTopicWorker.scheduleWork(categoryId, url, rankingType)
                } else if (url != null && url.isNotEmpty() && rankingType != null && rankingType.isNotEmpty() && categoryId != -1L) {
                    // Reached only with a non-empty url and rankingType and an id other than -1,
                    // the default doWork reads when no id was stored.
                    try {
                        val data = String.format("{\n" +
                                "\"url\": \"%s\",\n" +
                                "\"rankingType\": \"%s\"\n" +
                                "}", url, rankingType)

                        // execute() blocks on the worker thread; any exception from it or from the
                        // handling below goes to the catch block.
                        val response: Response<MainResponse> = GraphQLRestClient.getRestGraphQL().getGraphQLPage(data).execute()
                        // Only uncategorized sections store their server-given name, keyed by url,
                        // in ArticleCommons.sSectionsNames.
                        if (categoryId == GraphQLCategories.UNCATEGORIZED) {
                            if (!TextUtils.isEmpty(response.body()?.name)) {
                                ArticleCommons.sSectionsNames[url] = response.body()?.name
                            }//TODO is it still necessary?
                        }
                        // The download time is recorded before the body is processed, and also
                        // when body() is null for an error response.
                        val sectionInfo = SectionInfo()
                        sectionInfo.lastSectionDownloadTime = System.currentTimeMillis()
                        ArticleCommons.sSectionInfo[categoryId] = sectionInfo
                        SectionUtils.proceedWithResponse(context, response.body(), categoryId)
                    } catch (e: Exception) {
                        // The exception goes to the application only when it implements
                        // LeFenbelixApplicationInterface; the failure notice for the category is
                        // attempted either way.
                        if (context.applicationContext is LeFenbelixApplicationInterface) {
                            (context.applicationContext as LeFenbelixApplicationInterface).handleException(e)
                        }
                        SectionUtils.possiblyInformFragmentAboutFailure(context, categoryId)
                    }
                }
            }
        }
    }

    override fun doWork(): Result {
        val url = inputData.getString("url")
        val rankingType = inputData.getString("ranking_type")
        val categoryId = inputData.getLong("category_id", -1)
        // Success is returned whatever happens, because makeDownload deals with its own errors.
        makeDownload(applicationContext, categoryId, url, rankingType)
        return Result.success()
    }
}
