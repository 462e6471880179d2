/*
 * Describes one splash-screen ad file; isValid requires it to be downloaded and its adType to
 * equal one of the AD_TYPE strings.
 */
package fr.fentefen.lefigarov3.data.model

class AdSplashscreenItem(val url: String, val resourceName: String, val adType: String, val md5: String, val focusPoint: FocusPoint?, var isDownloaded: Boolean) {
    val isValidType: Boolean
        get() {
            var found = false
            for (type in enumValues<AD_TYPE>()) {
                // The match is exact and case-sensitive, so "Image" is rejected.
                if (type.type == adType) {
                    found = true
                    break
                }
            }
            return found
        }

    fun isValid(): Boolean {
        return isDownloaded && isValidType
    }

    enum class AD_TYPE(val type: String) {
        IMAGE("image"), VIDEO("video")
    }
}
