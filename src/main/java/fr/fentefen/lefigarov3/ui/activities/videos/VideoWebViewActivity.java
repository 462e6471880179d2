/*
 * Shows the page given by the "url" extra in a WebViewNakedFragment placed in the video container
 * layout.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.ui.fragments.WebViewNakedFragment;
import fr.fentefen.media.R;

/**
 * Full-screen video page (an embed player) in a WebViewNakedFragment, driven by the "url" extra.
 */
public class VideoWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fenbelix);

        // Only the first creation adds the fragment; after recreation the restored one is kept.
        // commitAllowingStateLoss avoids an exception if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.video_fragment, WebViewNakedFragment.newInstance(getIntent().getStringExtra("url")))
                    .commitAllowingStateLoss();
        }
    }
}
