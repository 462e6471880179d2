/*
 * Plays one YouTube video by id in a YouTubePlayerView and closes itself when playback ends or the
 * player fails to initialize. The id comes from intent extras or from saved state. Initialization
 * is asynchronous: the player arrives in onInitializationSuccess and is kept in mPlayer. onStart
 * and onStop use mPlayer to resume and pause, and they do nothing until it is set. Exceptions from
 * saving state and from player calls go to the application's handler when the application
 * implements LeFenbelixApplicationInterface. Immersive mode follows the same multi-window rule as
 * the other video activities.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

public class YouTubeActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {

    /**
     * Null until initialization succeeds. onStart and onStop check for null before touching it.
     */
    private YouTubePlayer mPlayer;

    private String mVideoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decrements the shared static counter on every creation.
        CommonsBase.sStoppedActivitiesCounter--;

        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            // Only the id is restored here; playback position is left to the player's own restore.
            mVideoId = savedInstanceState.getString("video_id");
        }

        setContentView(R.layout.activity_youtube);

        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // The result comes back through onInitializationSuccess or onInitializationFailure on this
        // activity.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            mVideoId = intent.getStringExtra("video_id");
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
            YouTubePlayer player, boolean wasRestored) {

        // Kept so that the lifecycle methods can play and pause it later.
        mPlayer = player;

        // The listener is set on a restored player too, so the activity still finishes at the end.
        mPlayer.setPlayerStateChangeListener(this);

        //Cueing or loading the desired video
        if (!wasRestored) {
            //Toggling fullscreen button
            mPlayer.setShowFullscreenButton(false);

            // loadVideo starts playback right away. A restored player is not reloaded, so it keeps
            // its own position.
            mPlayer.loadVideo(mVideoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult errorReason) {
        // The activity closes without showing the error reason.
        finish();
    }

    /**
     * onLoading, onLoaded, onAdStarted and onVideoStarted are empty; the state listener needs only
     * the end event.
     */
    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String s) {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
        // Leaving the screen at the end of the video returns to the previous activity.
        finish();
    }

    /**
     * Player errors are ignored and the activity stays open.
     */
    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // A failure in the base save is caught, so the video id below is still written.
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            // If the application does not implement LeFenbelixApplicationInterface, the exception is
            // dropped.
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(ex);
            }
        }
        // Placed after the try block so it runs even when the base save throws.
        outState.putString("video_id", mVideoId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A failed play is reported and then closes the activity.
        try {
            if (mPlayer != null) {
                mPlayer.play();
            }
        } catch (Exception ex) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(ex);
            }
            finish();
        }
        // Runs even after finish was called in the catch block.
        handleMultiWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A failed pause is reported, but the activity is not finished, because it is already
        // stopping.
        try {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } catch (Exception ex) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).handleException(ex);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        handleMultiWindow();
    }

    @TargetApi(24)
    private void handleMultiWindow() {
        // isInMultiWindowMode is reached only when hasNougat returns true.
        if (!UtilsBase.hasNougat() || !isInMultiWindowMode()) {
            enableImmersiveMode();
        }
    }

    private void enableImmersiveMode() {
        if (UtilsBase.hasKitKat()) {
            // Sticky immersive hides both system bars; a swipe shows them only for a moment.
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
}
