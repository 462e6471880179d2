/*
 * Walks a list of category ids and starts the download for each one. It shows a progress
 * notification for each named category and a closing notification after the last id. Flash
 * categories go to GraphQLFlashesWorker, MA_UNE_LIST goes to GraphQLMaUneWorker, and every other
 * id goes to GraphQLSectionWorker.makeDownload. The closing notification marks the end of this
 * loop, not the end of downloads that were only scheduled as separate work.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.articlebase.R
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.utils.ArticleUtils
import fr.fentefen.lefigarov3.utils.UtilsBase

class GraphQLDownloadAllWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val listIds = inputData.getLongArray("category_ids")
        // A missing or empty array ends the work at once, so no notification of any kind is shown.
        if (listIds == null || listIds.isEmpty()) {
            return Result.success()
        }

        for (i in listIds.indices) {
            val id = listIds[i]
            val category = ArticleUtils.getGraphQLCategory(applicationContext, id)
            val categoryName = category?.name

            // An id whose lookup gives a null category or an empty name gets no progress
            // notification, but its download is still dispatched.
            if (!TextUtils.isEmpty(categoryName)) {
                UtilsBase.makeSimpleNotification(
                    applicationContext,
                    applicationContext.resources.getString(R.string.download_all_notification_header),
                    applicationContext.resources.getString(R.string.download_all_progress, categoryName),
                    true
                )
            }

            when (id) {
                GraphQLCategories.FLASH_NEWS, GraphQLCategories.FLASH_ECO, GraphQLCategories.FLASH_SPORT, GraphQLCategories.FLASH_GOLF_NEWS -> {
                    GraphQLFlashesWorker.scheduleWork(0, id)
                }
                GraphQLCategories.MA_UNE_LIST -> {
                    GraphQLMaUneWorker.scheduleWork()
                }
                else -> {
                    GraphQLSectionWorker.makeDownload(applicationContext, id, null, null)
                }
            }
            // The check comes after the dispatch. With ids [3, 7], the closing notification
            // follows the call for 7, and unlike the progress notifications it is built with false
            // as its last argument.
            if (i == listIds.size - 1) {
                UtilsBase.makeSimpleNotification(
                    applicationContext,
                    applicationContext.resources.getString(R.string.download_all_notification_header),
                    applicationContext.resources.getString(R.string.download_all_all_downloaded),
                    false
                )
            }
        }
        return Result.success()
    }

    companion object {
        /**
         * The list is converted to a LongArray because Data stores long arrays, not lists, under
         * the category_ids key.
         */
        fun scheduleWork(categoryIds: List<Long>) {
            val data = Data.Builder()
                    .putLongArray("category_ids", categoryIds.toLongArray())
                    .build()

            val workRequest = OneTimeWorkRequest.Builder(GraphQLDownloadAllWorker::class.java)
                .setInputData(data)
                .build()

            WorkManager.getInstance()
                .enqueue(workRequest)
        }
    }
}
