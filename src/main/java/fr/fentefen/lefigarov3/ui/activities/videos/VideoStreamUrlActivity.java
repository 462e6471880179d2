/*
 * Plays a video from a stream URL through a VideoStreamUrlFragment and keeps the screen immersive.
 * The URL and the skip-ads flag are read from the intent before the fragment exists, and they are
 * written to saved state so a recreated activity gets them back. On recreation the fragment
 * manager restores the fragment it already holds, so none is added.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.fragments.VideoStreamUrlFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

/**
 * Same as VideoFenbelixActivity, but the fragment gets a stream URL from the "stream_video_url"
 * extra.
 */
public class VideoStreamUrlActivity extends AppCompatActivity {

    /**
     * Assigned only in the first-creation branch. A recreated activity keeps null here, and back
     * presses do not stop playback through it.
     */
    private VideoStreamUrlFragment mFragment;

    private String mVideoUrl;
    private boolean mSkipAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on each onCreate, including recreation after a configuration change.
        CommonsBase.sStoppedActivitiesCounter--;

        if (savedInstanceState == null) {
            // onNewIntent is called directly so that the launching intent and later intents share
            // one parsing path.
            onNewIntent(getIntent());
        } else {
            mVideoUrl = savedInstanceState.getString("stream_video_url");
            mSkipAds = savedInstanceState.getBoolean("skip_ads");
        }

        setContentView(R.layout.activity_video_stream_url);

        if (savedInstanceState == null) {
            // mVideoUrl may be null when the intent carried no extras, and it is passed on as is.
            mFragment = VideoStreamUrlFragment.newInstance(mVideoUrl, mSkipAds);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.video_fragment, mFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mFragment != null){
            mFragment.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Later intents overwrite both values, but the fragment already created is not rebuilt
        // with them.
        if (intent.getExtras() != null) {
            mVideoUrl = intent.getStringExtra("stream_video_url");
            mSkipAds = intent.getBooleanExtra("skip_ads", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same keys that onCreate reads back on recreation.
        outState.putString("stream_video_url", mVideoUrl);
        outState.putBoolean("skip_ads", mSkipAds);
    }

    @Override
    protected void onStart() {
        super.onStart();

        handleMultiWindow();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        handleMultiWindow();
    }

    @TargetApi(24)
    private void handleMultiWindow() {
        // Immersive mode is skipped only when multi-window is both supported and active.
        if (!UtilsBase.hasNougat() || !isInMultiWindowMode()) {
            enableImmersiveMode();
        }
    }

    private void enableImmersiveMode() {
        if (UtilsBase.hasKitKat()) {
            // Reapplied from onStart and from multi-window changes, because these flags can be
            // cleared when the window changes.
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
