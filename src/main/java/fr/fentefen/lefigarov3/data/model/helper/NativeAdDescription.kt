package fr.fentefen.lefigarov3.data.model.helper

/**
 * JSON description attached to a native ad: a Pleiads id (type "pleiads") or a gazette url.
 */
class NativeAdDescription(val id: String?, val url: String?, val type: String?) {

    fun isCorrect(): Boolean =
        if (type == PLEIADS_TYPE) !id.isNullOrEmpty() else !type.isNullOrEmpty() && !url.isNullOrEmpty()

    companion object {
        private const val PLEIADS_TYPE = "pleiads"
    }
}
