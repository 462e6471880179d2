/*
 * Subscribes or unsubscribes the user from one newsletter in the background. scheduleWork packs
 * the id and the direction into input data, and doWork sends them with the shared access token
 * from CommonsBase.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.NewsletterUpdate

class NewsletterSubscribeWorker(appContext: Context, workerParams: WorkerParameters) :
	Worker(appContext, workerParams) {
	companion object {
		fun scheduleWork(newsletterId: String, isSubscribe: Boolean) {
			val data: Data = Data.Builder()
				.putString("newsletter_id", newsletterId)
				.putBoolean("is_subscribe", isSubscribe)
				.build()
			val refreshTokenWork: WorkRequest =
				OneTimeWorkRequest.Builder(NewsletterSubscribeWorker::class.java)
					.setInputData(data)
					.build()
			WorkManager.getInstance().enqueue(refreshTokenWork)
		}
	}

	override fun doWork(): Result {
		val newsletterId = inputData.getString("newsletter_id")
		// A missing flag reads as false, so the request becomes an unsubscribe.
		val subscribe = inputData.getBoolean("is_subscribe", false)
		if (!newsletterId.isNullOrEmpty() && !CommonsBase.sAgoraToken.isNullOrEmpty()) {
			// The response is not inspected, and the worker returns success even when the id or
			// token is empty and nothing is sent.
			AgoraRestClient.REST_NEWSLETTER?.subscribeToNewsletter("Bearer ${CommonsBase.sAgoraToken}",
				NewsletterUpdate(subscribe, newsletterId).getRequestBody())
				?.execute()
		}
		return Result.success()
	}
}
