package fr.fentefen.lefigarov3.data.model.sms;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation, with an optional media.
 */
public class SmsMessage {

    public enum MediaType {
        @SerializedName("image")
        IMAGE,
        @SerializedName("embed")
        EMBED,
        @SerializedName("brightcove")
        BRIGHTCOVE,
        @SerializedName("gif")
        GIF,
        NONE
    }

    /**
     * url is the image (or video thumbnail), data the embed HTML or the video id.
     */
    public static class SmsMedia {
        private String url;
        private String data;
        private float ratio;

        public String getUrl() {
            return url;
        }

        public String getData() {
            return data;
        }

        public float getMediaRatio() {
            return ratio;
        }
    }

    private String text;
    private SmsAuthor author;
    private SmsMedia media;
    @SerializedName("media_type")
    private MediaType mediaType;

    public String getText() {
        return text;
    }

    public SmsAuthor getAuthor() {
        return author;
    }

    public SmsMedia getMedia() {
        return media;
    }

    /**
     * NONE when the message has no media or an unknown one.
     */
    public MediaType getMediaType() {
        return mediaType != null && media != null ? mediaType : MediaType.NONE;
    }

    public boolean isLeft() {
        return author != null && author.isLeft();
    }
}
