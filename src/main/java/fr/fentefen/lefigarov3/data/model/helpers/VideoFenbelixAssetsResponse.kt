/*
 * Picks a playable video URL from a parsed list of assets, each holding a url and a type string,
 * preferring an HLS asset over an MP4 one.
 */
package fr.fentefen.lefigarov3.data.model.helpers

class VideoFenbelixAssetsResponse(val data: DataVideoFenbelixAssetsResponse?) {
    inner class DataVideoFenbelixAssetsResponse(val videoFenbelixAssets: List<SingleVideoFenbelixAsset?>?)
    inner class SingleVideoFenbelixAsset(val url: String?, val type: String?)

    /**
     * Returns the url of the first non-null asset whose url is non-empty and whose type equals
     * codec exactly. Missing data or a missing list gives null.
     */
    private fun findVideo(codec: String): String? {
        data?.videoFenbelixAssets?.let {
            for (video in it) {
                if (video != null && (video.url?.length ?: 0) > 0 && video.type == codec) {
                    return video.url
                }
            }
        }

        return null
    }

    fun getVideo(): String? {
        findVideo(HLS_CODEC)?.let {
            if (it.isNotEmpty()) {
                return it
            }
        }

        return findVideo(MP4_CODEC)
    }

    companion object {
        const val HLS_CODEC = "HLS"
        const val MP4_CODEC = "MP4"
    }
}
