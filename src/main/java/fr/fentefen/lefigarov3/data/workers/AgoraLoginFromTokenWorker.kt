/*
 * Checks the stored access token in the background by fetching the account, then either refreshes
 * an expired token or loads the user. scheduleWork enqueues the worker with a login source number,
 * and doWork reads it back and calls the account endpoint with the token held in CommonsBase. If
 * the error asks for a refresh, doWork swaps in new tokens and enqueues itself again with the same
 * source. On a good response it stores the user with their enabled newsletters, updates stats,
 * broadcasts result 1 and schedules AgoraSubscriptionWorker. Token and user state in CommonsBase
 * are shared with the other workers.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.ErrorInfo
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.UtilsBase

class AgoraLoginFromTokenWorker(appContext: Context, workerParams: WorkerParameters) :
	Worker(appContext, workerParams) {

	companion object {

		/**
		 * Runs the newsletter request synchronously, so it blocks the caller until the response
		 * arrives. It keeps only ids that are non-empty and whose entry is enabled. Any exception
		 * ends the loop and returns whatever was collected so far, which may be an empty list.
		 */
		fun getUserNewsletters() : ArrayList<String> {
			val newsletters = arrayListOf<String>()

			try {
				val newslettersData = AgoraRestClient.REST_NEWSLETTER
					?.getUserNewsletters("Bearer ${CommonsBase.sAgoraToken}")
					?.execute()?.body()
				if (newslettersData != null) {
					newslettersData.forEach { item ->
						val newsletterId = item?.newsletter?.id
						if (!newsletterId.isNullOrEmpty() && item?.enabled == true) {
							newsletters.add(newsletterId)
						}
					}
				}
			} catch (ignored : Exception) {
			}

			return newsletters
		}

		/**
		 * The login source travels in input data under "login_from", and doWork reads it back with
		 * a default of 0 when absent.
		 */
		fun scheduleWork(loginFrom: Int) {
			val data: Data = Data.Builder()
				.putInt("login_from", loginFrom)
				.build()
			val refreshTokenWork: WorkRequest =
				OneTimeWorkRequest.Builder(AgoraLoginFromTokenWorker::class.java)
					.setInputData(data)
					.build()
			WorkManager.getInstance().enqueue(refreshTokenWork)
		}

		/**
		 * The result code goes in EXTRA_TEXT as an Int, and both the login worker and the
		 * subscription worker send 1 after storing the user.
		 */
		fun sendLoginRequestResult(context: Context, result: Int) {
			val localBroadcast = LocalBroadcastManager.getInstance(context)
			val intent = Intent()
			intent.action = "fenbelix.action.LOGIN"
			intent.putExtra(Intent.EXTRA_TEXT, result)
			localBroadcast.sendBroadcast(intent)
		}
	}

	override fun doWork(): Result {
		val loginSource = inputData.getInt("login_from", 0)
		if (CommonsBase.sAgoraToken != null) {
			val userResponse = AgoraRestClient.REST_USER
				?.getAccountInfo("Bearer ${CommonsBase.sAgoraToken}")
				?.execute()
			if (userResponse?.errorBody() != null) {
				// The error JSON decides whether a refresh is attempted. Any other error leaves
				// state unchanged, and the worker just ends.
				val errorBody = CommonsLowerBase.sGson.fromJson(userResponse.errorBody()!!.string(), ErrorInfo::class.java)
				if (errorBody != null && errorBody.needRefreshToken() && CommonsBase.sAgoraRefreshToken != null) {
					try {
						val tokenData = AgoraRestClient.REST_CONNECT
							?.refreshToken(CommonsBase.sAgoraRefreshToken!!, AgoraCommons.clientId, AgoraCommons.secretId)
							?.execute()
							?.body()
						// A missing body yields null fields and an expiration of 0, so it leads to
						// a full logout just as a stale timestamp does. For example, an expiration
						// equal to the current millisecond also logs out.
						if (tokenData?.token.isNullOrEmpty() ||
							tokenData?.refreshToken.isNullOrEmpty() ||
							(tokenData?.expirationTimestamp ?: 0) <= System.currentTimeMillis()
						) {
							UtilsBase.fullLogout(applicationContext)
						} else {
							CommonsBase.sAgoraToken = tokenData?.token
							CommonsBase.sAgoraRefreshToken = tokenData?.refreshToken
							CommonsBase.sAgoraExpirationTimestamp = tokenData?.expirationTimestamp ?: 0
							UtilsBase.saveAgoraToken(applicationContext)

							// Re-enqueues this worker with the same source, so the account call is
							// retried with the new token.
							scheduleWork(loginSource)
						}
					} catch (e : Exception) {
						(applicationContext as? LeFenbelixApplicationInterface)?.handleException(e)
						UtilsBase.fullLogout(applicationContext)
					}
				}
			} else if (userResponse?.body() != null) {
				// Seems OK
				val user = userResponse.body()!!.getUser()
				CommonsBase.sUser = user
				// Newsletters are fetched before saveUser, so the saved user already includes
				// them.
				user.newsletters = getUserNewsletters()
				UtilsBase.saveUser(applicationContext)

				StatsManager.updateGlobalProperties(applicationContext)

				// 1 is the success value sent to listeners of "fenbelix.action.LOGIN".
				sendLoginRequestResult(applicationContext, 1)
				UtilsBase.setPremiumAtAnyMoment(applicationContext)

				AgoraSubscriptionWorker.scheduleWork()
			}
		}

		return Result.success()
	}
}
