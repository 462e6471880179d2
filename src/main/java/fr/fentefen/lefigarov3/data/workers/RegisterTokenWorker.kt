/*
 * Registers the device's push token with a REST endpoint as a background WorkManager job. It skips
 * the call when nothing has changed since the last successful registration. scheduleWork enqueues
 * a one-time run. doWork reads the stored token, the device id, the environment and a hard-coded
 * version, and compares them with the last_send_* values kept in the same private preferences. It
 * sends only on a difference and records the sent values only after a successful response.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.BaseRestClient
import fr.fentefen.lefigarov3.utils.UtilsBase
import java.io.IOException

class RegisterTokenWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    @Throws(IOException::class)
    override fun doWork(): Result {
        val sharedPreferences: SharedPreferences =
            applicationContext.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
        // An empty default means no token is stored, and the isEmpty check below then skips the
        // send entirely.
        val token: String? = sharedPreferences.getString("com.lefigaro.recipe.data.token", "")
        val deviceId: String? = UtilsBase.getDeviceId(applicationContext)
        // Switching the IS_PREPROD flag changes env, so last_send_env no longer matches and the
        // next run registers again.
        val env: String = if (CommonsBase.IS_PREPROD) "preprod" else "prod"
        // Send again only when device id, token, environment or version changed since the last send
        if (UtilsBase.isNetworkAvailable(applicationContext) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(deviceId) &&
            (!sharedPreferences.getString("com.lefigaro.recipe.data.last_send_device_id", "")
                    .equals(deviceId) ||
                    !sharedPreferences.getString("com.lefigaro.recipe.data.last_send_token", "")
                        .equals(token) ||
                    !sharedPreferences.getString("com.lefigaro.recipe.data.last_send_env", "")
                        .equals(env) ||
                    !sharedPreferences.getString("com.lefigaro.recipe.data.last_send_version", "")
                        .equals("1.0.4"))
        ) {
            // execute() runs the call synchronously on the worker's background thread, and an
            // IOException from it is not caught here.
            val response = BaseRestClient.getRegisterToken().registerToken(
                env, CommonsBase.CONFIGURATION_PROJECT,
                "1.0.4", deviceId, token
            ).execute()
            // Stored values are updated only on success, so a rejected call leaves them unchanged
            // and a later run tries again.
            if (response.isSuccessful) {
                sharedPreferences.edit().putString("com.lefigaro.recipe.data.last_send_device_id", deviceId)
                    .putString("com.lefigaro.recipe.data.last_send_token", token)
                    .putString("com.lefigaro.recipe.data.last_send_env", env)
                    .putString("com.lefigaro.recipe.data.last_send_version", "1.0.4")
                    .apply()
            }
        }
        // Reports success whether the call was skipped, failed over HTTP or succeeded, so
        // WorkManager never retries this run.
        return Result.success()
    }

    companion object {
        fun scheduleWork() {
            // The no-argument getInstance relies on WorkManager already being initialized.
            val workManager = WorkManager.getInstance()
            val workRequest: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(RegisterTokenWorker::class.java).build()
            // Each call enqueues a separate run with no uniqueness or constraints; runs after a
            // success send nothing because the stored values then match.
            workManager.enqueue(workRequest)
        }
    }
}
