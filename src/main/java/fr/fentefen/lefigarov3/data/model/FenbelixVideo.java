/*
 * Describes a video read from JSON by Gson: a poster image, an economics label, and a list of
 * sources, each with a URL, container, MIME type, average bitrate and dimensions. The URL getters
 * scan the sources in list order. getMp4VideoUrl and getHLSVideoUrl return the first match or an
 * empty string, and getAudioTrack and getSmallVideoTrack use them as fallbacks before picking the
 * MP4 source with the lowest bitrate.
 */
package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FenbelixVideo {

    @SerializedName("poster")
    private String image;
    private String economics;
    private List<Source> sources;

    /**
     * Starts from the first MP4 URL, or the first HLS URL if there is none, then replaces it with
     * the MP4 source of lowest positive bitrate. For example, MP4 bitrates 900, 0 and 400 give the
     * 400 source, while a lone MP4 with bitrate 0 is still returned through the fallback. Returns
     * an empty string when nothing matches.
     */
    public String getAudioTrack() {
        String audioTrack = getMp4VideoUrl();
        if (TextUtils.isEmpty(audioTrack)) {
            audioTrack = getHLSVideoUrl();
        }

        if (sources != null) {
            int smallestBitrate = Integer.MAX_VALUE;
            for (Source source : sources) {
                // Strict less-than keeps the earliest source when bitrates are equal. A missing
                // avg_bitrate parses as 0 and is skipped.
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.container)
                        && source.container.equals("MP4") && source.bitrate > 0 && source.bitrate < smallestBitrate) {
                    audioTrack = source.source;
                    smallestBitrate = source.bitrate;
                }
            }
        }
        return audioTrack;
    }

    /**
     * Matches either of the two HLS MIME types exactly and case-sensitively, and ignores the
     * container field.
     */
    public String getHLSVideoUrl() {
        if (sources != null) {
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.type)
                        && (source.type.equals("application/x-mpegURL") || source.type.equals("application/vnd.apple.mpegurl"))) {
                    return source.source;
                }
            }
        }

        return "";
    }

    public String getMp4VideoUrl() {
        if (sources != null) {
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.container)
                        && source.container.equals("MP4")) {
                    return source.source;
                }
            }
        }

        return "";
    }

    /**
     * Unlike getAudioTrack, HLS is only the fallback here. Any MP4 source with positive bitrate,
     * width and height overrides it, so an HLS URL is returned only when no such MP4 exists.
     */
    public String getSmallVideoTrack() {
        String smallestVideoTrack = getHLSVideoUrl();
        if (TextUtils.isEmpty(smallestVideoTrack)) {
            smallestVideoTrack = getMp4VideoUrl();
        }

        if (sources != null) {
            int smallestBitrate = Integer.MAX_VALUE;
            for (Source source : sources) {
                if (source != null && !TextUtils.isEmpty(source.source) && !TextUtils.isEmpty(source.container)
                        && source.container.equals("MP4") && source.bitrate > 0 && source.bitrate < smallestBitrate
                        && source.width > 0 && source.height > 0) {
                    smallestVideoTrack = source.source;
                    smallestBitrate = source.bitrate;
                }
            }
        }

        return smallestVideoTrack;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only the exact, case-sensitive label FREE counts; null or any other value is treated as not
     * free.
     */
    public boolean isFree() {
        return economics != null && economics.equals("FREE");
    }

    /**
     * Gson maps the JSON keys src and avg_bitrate onto renamed fields, and absent integer fields
     * stay 0.
     */
    private class Source {
        @SerializedName("src")
        private String source;
        private String container;
        private String type;
        @SerializedName("avg_bitrate")
        private int bitrate;
        private int width;
        private int height;
    }
}
