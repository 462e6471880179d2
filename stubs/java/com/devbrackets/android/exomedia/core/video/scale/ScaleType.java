/* Stand-in for ExoMedia (the only served version, 5.0.0, lacks setVideoURI/setVideoPath/stopPlayback): VideoView plays through android.widget.VideoView. */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    /** The whole video fits inside the view (the default). */
    FIT_CENTER,
    /** The video covers the view and is cropped at its centre. */
    CENTER_CROP
}
