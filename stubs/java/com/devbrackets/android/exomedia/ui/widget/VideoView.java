/* Stand-in for ExoMedia (the only served version, 5.0.0, lacks setVideoURI/setVideoPath/stopPlayback): VideoView plays through android.widget.VideoView. */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView player;
    private MediaPlayer mediaPlayer;
    private float volume = 1f;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            mp.setVolume(volume, volume);
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        // Always reported as handled, so the platform view shows no dialog of its own.
        player.setOnErrorListener((mp, what, extra) -> {
            if (onErrorListener != null) {
                // The listener gets a plain Exception holding only MediaPlayer's what and extra
                // codes, where ExoMedia hands over the player's own playback exception, and the
                // boolean the listener returns is never read here.
                onErrorListener.onError(new Exception("Media player error " + what + " (" + extra + ")"));
            }
            return true;
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mediaPlayer = null;
        player.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        mediaPlayer = null;
        player.setVideoPath(path);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    /** 0 (mute) to 1 (full); kept for the next video too. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long milliseconds) {
        player.seekTo((int) milliseconds);
    }

    /** Milliseconds, 0 until the video is prepared. */
    public long getDuration() {
        return Math.max(0, player.getDuration());
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** Plays the prepared video again from its start; false when there is none. */
    public boolean restart() {
        if (mediaPlayer == null) {
            return false;
        }
        player.seekTo(0);
        player.start();
        return true;
    }

    public void stopPlayback() {
        mediaPlayer = null;
        player.stopPlayback();
    }

    public void release() {
        stopPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only CENTER_CROP gets extra measuring in this stub; any other scale type relies on the
        // platform VideoView sizing itself to the video's aspect ratio, which gives the fit-centre
        // look.
        if (scaleType != ScaleType.CENTER_CROP || mediaPlayer == null || width == 0 || height == 0) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            float scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
            player.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
        }
    }
}
