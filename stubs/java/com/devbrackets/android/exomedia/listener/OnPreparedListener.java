/* Stand-in for ExoMedia (the only served version, 5.0.0, lacks setVideoURI/setVideoPath/stopPlayback): VideoView plays through android.widget.VideoView. */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
