/*
 * Shows one VideoFenbelixFragment full screen and hands it a video id and a skip-ads flag. The
 * values come from the launching intent's extras on first creation, or from saved state after
 * recreation, and they are read before the fragment is built. The fragment is added only on first
 * creation. Immersive mode is reapplied on every start and on every multi-window change, except
 * while the window is in multi-window mode.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.fragments.VideoFenbelixFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

/**
 * Full-screen host for a VideoFenbelixFragment, driven by the "video_id" and "skip_ads" extras.
 */
public class VideoFenbelixActivity extends AppCompatActivity {

    /**
     * Set only when the fragment is first added. After recreation it stays null, so onBackPressed
     * then skips stop.
     */
    private VideoFenbelixFragment mFragment;

    private String mVideoId;
    private boolean mSkipAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decrements the shared static counter on every creation, recreation included.
        CommonsBase.sStoppedActivitiesCounter--;

        if (savedInstanceState == null) {
            // Reuses onNewIntent to parse the launching intent. If the intent has no extras,
            // mVideoId stays null and mSkipAds stays false.
            onNewIntent(getIntent());
        } else {
            mVideoId = savedInstanceState.getString("video_id");
            mSkipAds = savedInstanceState.getBoolean("skip_ads");
        }

        // The layout must be set first so that the R.id.video_fragment container exists when the
        // transaction runs.
        setContentView(R.layout.activity_video_fenbelix);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            mFragment = VideoFenbelixFragment.newInstance(mVideoId, mSkipAds);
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

        // When there are no extras, the previous id and flag are kept rather than cleared.
        if (intent.getExtras() != null) {
            mVideoId = intent.getStringExtra("video_id");
            mSkipAds = intent.getBooleanExtra("skip_ads", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("video_id", mVideoId);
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
        // hasNougat short-circuits the check, so isInMultiWindowMode, an API 24 call, is reached
        // only when hasNougat returns true.
        if (!UtilsBase.hasNougat() || !isInMultiWindowMode()) {
            enableImmersiveMode();
        }
    }

    private void enableImmersiveMode() {
        if (UtilsBase.hasKitKat()) {
            // Hides the status and navigation bars. Sticky immersive lets a swipe show them
            // briefly, and the layout flags keep the content sized as if the bars were gone.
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
