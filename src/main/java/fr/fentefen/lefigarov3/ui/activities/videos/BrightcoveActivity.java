/*
 * Full-screen video activity. It reads a video id, account id, policy key and skip-ads flag from
 * its intent on first creation, or from saved state after recreation. On first creation it adds a
 * BrightcoveFragment built from those values; after recreation it looks up the restored one. Back
 * stops the fragment after the normal back handling. On start and on multi-window changes, the
 * system bars are hidden with sticky immersive mode, except while the activity is in multi-window
 * mode on Android 7.0 and later.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.fragments.BrightcoveFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

/**
 * Full-screen host for a BrightcoveFragment, driven by the "video_id", "account_id", "policy_key"
 * and "skip_ads" extras.
 */
public class BrightcoveActivity extends AppCompatActivity {

    private BrightcoveFragment mFragment;

    private String mVideoId;
    private String mAccountId;
    private String mPolicyKey;
    private boolean mSkipAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lowers the shared stopped-activities counter in CommonsBase once per creation,
        // recreation included.
        CommonsBase.sStoppedActivitiesCounter--;

        if (savedInstanceState == null) {
            // onNewIntent is reused to copy the launching intent's extras into the fields before
            // the fragment is built from them.
            onNewIntent(getIntent());
        } else {
            // After recreation the values come from the bundle written by onSaveInstanceState,
            // which uses the same keys as the intent extras.
            mVideoId = savedInstanceState.getString("video_id");
            mAccountId = savedInstanceState.getString("account_id");
            mPolicyKey = savedInstanceState.getString("policy_key");
            mSkipAds = savedInstanceState.getBoolean("skip_ads");
        }

        setContentView(R.layout.activity_video_fenbelix);

        // After recreation the fragment manager restores the existing fragment, so it is
        // looked up again for onBackPressed to call stop().
        if (savedInstanceState == null) {
            mFragment = BrightcoveFragment.newInstance(mVideoId, mAccountId, mAccountId, mPolicyKey, mSkipAds);
            // commitAllowingStateLoss avoids an exception if state has already been saved when the
            // transaction is committed.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.video_fragment, mFragment)
                    .commitAllowingStateLoss();
        } else {
            mFragment = (BrightcoveFragment) getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs first; the fragment is stopped afterwards.
        super.onBackPressed();
        // Null when no fragment was found in the container after recreation.
        if (mFragment != null) {
            mFragment.stop(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent with no extras leaves the current values unchanged. An extra missing from a
        // non-empty bundle reads as null, or false for skip_ads.
        if (intent.getExtras() != null) {
            mVideoId = intent.getStringExtra("video_id");
            mAccountId = intent.getStringExtra("account_id");
            mPolicyKey = intent.getStringExtra("policy_key");
            mSkipAds = intent.getBooleanExtra("skip_ads", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("video_id", mVideoId);
        outState.putString("account_id", mAccountId);
        outState.putString("policy_key", mPolicyKey);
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
        // Entering multi-window does not clear flags already set; only leaving it, or a new start
        // outside it, reapplies immersive mode.
        if (!UtilsBase.hasNougat() || !isInMultiWindowMode()) {
            enableImmersiveMode();
        }
    }

    private void enableImmersiveMode() {
        // These flags need API 19; older versions keep their system bars.
        if (UtilsBase.hasKitKat()) {
            // With IMMERSIVE_STICKY, a swipe shows the bars briefly, and they hide again without
            // the flags being cleared.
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
