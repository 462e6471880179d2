/*
 * Lists the media kinds a __typename can name, each with its wire string and a video flag;
 * UNDEFINED, the fallback, is not a video.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName is the wire name Gson reads, and type repeats it.
 */
enum class MediaType(val type: String, private val video: Boolean) {
    @SerializedName("Photo")
    PHOTO("Photo", false),
    @SerializedName("SlideShow")
    SLIDE_SHOW("SlideShow", false),
    @SerializedName("VideoFenbelix")
    VIDEO_FENBELIX("VideoFenbelix", true),
    @SerializedName("Brightcove")
    BRIGHTCOVE("Brightcove", true),
    @SerializedName("Youtube")
    YOUTUBE("Youtube", true),
    @SerializedName("Dailymotion")
    DAILYMOTION("Dailymotion", true),
    @SerializedName("")
    UNDEFINED("", false);

    /**
     * True only for VIDEO_FENBELIX, BRIGHTCOVE, YOUTUBE and DAILYMOTION.
     */
    fun isVideo(): Boolean = video
}
