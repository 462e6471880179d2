/*
 * Plays the video named by the "video_id" extra in a WebViewNakedFragment that loads Dailymotion's
 * embed URL with autoplay on.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.ui.fragments.WebViewNakedFragment;
import fr.fentefen.media.R;

/**
 * Plays a Dailymotion video, given by the "video_id" extra, in Dailymotion's embed player.
 */
public class DailymotionActivity extends AppCompatActivity {

    /**
     * The video id replaces %s; a missing extra is formatted as the text "null".
     */
    private static final String DAILYMOTION_EMBED_URL = "https://www.dailymotion.com/embed/video/%s?autoplay=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fenbelix);

        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second player.
        if (savedInstanceState == null) {
            String url = String.format(DAILYMOTION_EMBED_URL, getIntent().getStringExtra("video_id"));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.video_fragment, WebViewNakedFragment.newInstance(url))
                    .commitAllowingStateLoss();
        }
    }
}
