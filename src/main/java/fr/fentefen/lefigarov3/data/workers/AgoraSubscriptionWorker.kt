/*
 * Sends a stored in-app purchase token to the subscription endpoint and, when the server answers
 * with a user, treats that as a completed login. Purchase details come from the
 * "com.lefigaro.recipe.settings" preferences, and the access token comes from CommonsBase. On
 * success it marks the purchase token as used, reloads the user and their newsletters, updates
 * stats and broadcasts result 1 the same way AgoraLoginFromTokenWorker does.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.text.TextUtils

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseData
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseInnerData
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.UtilsBase

class AgoraSubscriptionWorker(appContext: Context, workerParams: WorkerParameters) :
	Worker(appContext, workerParams) {
	companion object {
		fun scheduleWork() {
			val refreshTokenWork: WorkRequest =
				OneTimeWorkRequest.Builder(AgoraSubscriptionWorker::class.java)
					.build()
			WorkManager.getInstance().enqueue(refreshTokenWork)
		}
	}

	override fun doWork(): Result {
		val sharedPreferences = applicationContext.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
		val token = sharedPreferences.getString("com.lefigaro.recipe.settings.subscription_token", "")
		// With no stored id the product falls back to the given default id, so only a missing
		// purchase token or access token makes the worker skip.
		val productId =
			sharedPreferences.getString("com.lefigaro.recipe.settings.subscription_id", "fr.fentefen.lefigarov3.abo_hebdo")
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(productId) && !CommonsBase.sAgoraToken.isNullOrEmpty()) {
			val sourceId = sharedPreferences.getString("com.lefigaro.recipe.settings.purchase_source", null)
			var data : PurchaseInnerData? = null
			// Attribution data is attached only when a purchase source is stored, and the url
			// inside it may still be null.
			if (!TextUtils.isEmpty(sourceId)) {
				val affiliId = sharedPreferences.getString("com.lefigaro.recipe.settings.purchase_url", null)
				data = PurchaseInnerData(affiliId, sourceId!!)
			}

			val purchaseData = PurchaseData(token!!, productId!!, "com.lefigaro.recipe", data)

			val userResponse = AgoraRestClient.REST_PRIME
				?.sendPurchaseToken("Bearer ${CommonsBase.sAgoraToken}", purchaseData.getRequestBody())
				?.execute()
				?.body()
			// A null body, whether from an error response or a missing REST_PRIME client, leaves
			// preferences and the user unchanged.
			if (userResponse != null) {
				applicationContext.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
					.putBoolean("com.lefigaro.recipe.settings.subscription_token_used", true).commit()

				val user = userResponse.getUser()
				CommonsBase.sUser = user
				user.newsletters = AgoraLoginFromTokenWorker.getUserNewsletters()
				UtilsBase.saveUser(applicationContext)

				StatsManager.updateGlobalProperties(applicationContext)

				AgoraLoginFromTokenWorker.sendLoginRequestResult(applicationContext, 1)
			}
		}

		return Result.success()
	}
}
