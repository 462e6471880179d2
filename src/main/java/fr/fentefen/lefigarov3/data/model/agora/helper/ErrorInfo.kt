/*
 * Holds an error id and message; needRefreshToken is true only when the id equals INVALID_GRANT or
 * INVALID_TOKEN.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

class ErrorInfo(
    val error_id: String?,
    val message: String?
) {
    fun needRefreshToken(): Boolean {
        return error_id == INVALID_GRANT || error_id == INVALID_TOKEN
    }

    companion object {
        const val INVALID_GRANT = "invalid_grant"
        const val INVALID_TOKEN = "invalid_token"
    }
}
