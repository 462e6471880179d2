/*
 * Downloads the configuration with a blocking REST call and hands a non-null body to
 * CategoryUtils.proceedWithConfiguration. It then sends a local broadcast that the configuration
 * was downloaded. The broadcast goes out only after processing returns.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.communication.ArticleRestClient
import java.io.IOException

class GraphQLConfigurationWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private fun sendConfigurationDownloadResponse() {
        val intent = Intent()
        intent.action = "fenbelix.action.broadcast_configuration_downloaded"
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * An IOException from execute() is not caught here, and WorkManager treats an exception thrown
     * from doWork as a failure.
     */
    @Throws(IOException::class)
    override fun doWork(): Result {
        val configResponseCall = ArticleRestClient.getConfiguration().configuration
        val response = configResponseCall.execute()
        // With a null body nothing is processed or broadcast, but success is still returned.
        if (response.body() != null) {
            CategoryUtils.proceedWithConfiguration(applicationContext, response.body())
            sendConfigurationDownloadResponse()
        }
        return Result.success()
    }

    companion object {
        /**
         * downloads list of categories
         */
        fun scheduleWork() {
            val workRequest = OneTimeWorkRequest.Builder(GraphQLConfigurationWorker::class.java)
                .build()

            WorkManager.getInstance()
                .enqueue(workRequest)
        }
    }
}
