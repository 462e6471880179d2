/*
 * Shows the page of the "gazette_url" extra in a WebViewNakedFragment, titled from "gazette_title"
 * when one is given, and exposes that URL through getGazetteUrl.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.WebViewNakedFragment;

/**
 * Shows a story (gazette), given by the "gazette_url" extra, full screen in a WebViewNakedFragment.
 * Opened from outside the app ("is_coming_from_app" false), back leads to the main screen.
 */
public class GazetteActivity extends AppCompatActivity {

    private String mGazetteUrl;
    private boolean mIsComingFromApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mGazetteUrl = getIntent().getStringExtra("gazette_url");
        // A missing extra counts as opened from outside the app.
        mIsComingFromApp = getIntent().getBooleanExtra("is_coming_from_app", false);
        String title = getIntent().getStringExtra("gazette_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // This runs only on first creation; after recreation the fragment manager restores the
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, WebViewNakedFragment.newInstance(mGazetteUrl))
                    .commitAllowingStateLoss();
        }
    }

    public String getGazetteUrl() {
        return mGazetteUrl;
    }

    @Override
    public void onBackPressed() {
        // Screen type 2 is opened before super finishes this activity, and only when no main
        // activity is in the stack. If the application lacks the interface, back just closes.
        if (!mIsComingFromApp && !CommonsBase.isMainActivityInStack && getApplication() instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) getApplication()).openActivity(this, 2, null);
        }
        super.onBackPressed();
    }
}
