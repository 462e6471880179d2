/*
 * Refreshes the access token shortly before it expires. scheduleWork reads the expiration in
 * CommonsBase and enqueues the worker only when it falls within 30 minutes and a refresh token
 * exists. doWork exchanges the refresh token and then either stores the new token, refresh token
 * and expiration, or logs out fully.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.utils.UtilsBase

import java.util.concurrent.TimeUnit

class AgoraRefreshTokenWorker(appContext: Context, workerParams: WorkerParameters) :
	Worker(appContext, workerParams) {

	companion object {
		/**
		 * Minutes before expiration at which a refresh becomes due.
		 */
		private const val TIME_EXPIRATION = 30L
		fun scheduleWork() {
			// Refresh once the token is within TIME_EXPIRATION minutes of expiring
			if (System.currentTimeMillis() - (CommonsBase.sAgoraExpirationTimestamp - TimeUnit.MINUTES.toMillis(
					TIME_EXPIRATION)) > 0) {
				if (!CommonsBase.sAgoraRefreshToken.isNullOrEmpty()) {
					val refreshTokenWork: WorkRequest =
						OneTimeWorkRequest.Builder(AgoraRefreshTokenWorker::class.java)
							.build()
					WorkManager.getInstance().enqueue(refreshTokenWork)
				}
			}
		}
	}

	override fun doWork(): Result {
		if (!CommonsBase.sAgoraRefreshToken.isNullOrEmpty()) {
			val tokenData = AgoraRestClient.REST_CONNECT
				?.refreshToken(CommonsBase.sAgoraRefreshToken!!, AgoraCommons.clientId, AgoraCommons.secretId)
				?.execute()
				?.body()
			// Same acceptance rule as AgoraLoginFromTokenWorker: both tokens must be non-empty and
			// the expiration must be in the future, otherwise the user is fully logged out.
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
			}
		}
		return Result.success()
	}
}
