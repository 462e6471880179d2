package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.ui.fragments.WebViewFragment;

/**
 * Full-screen host for a WebViewFragment, driven by the "url" and "type" extras.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // After recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, WebViewFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("type")))
                    .commitAllowingStateLoss();
        }
    }
}
