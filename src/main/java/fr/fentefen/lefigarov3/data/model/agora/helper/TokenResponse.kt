/*
 * Holds access and refresh tokens and a lifetime in seconds, bound to JSON keys via
 * SerializedName.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class TokenResponse(
    @SerializedName("access_token")
    val token: String,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("expires_in")
    private val expireInSeconds: Int?
) {
    /**
     * Recomputed on every read as now plus expires_in in millis, so 3600 adds 3600000 ms; a null
     * lifetime yields the current time.
     */
    val expirationTimestamp: Long
        get() {
            var expirationTimestamp = System.currentTimeMillis()
            expireInSeconds?.let {
                val expiresInMillis = TimeUnit.SECONDS.toMillis(it.toLong())
                expirationTimestamp += expiresInMillis
            }
            return expirationTimestamp
        }
}
