package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.DiaporamaDetailFragment;
import fr.fentefen.media.R;

/**
 * One zoomable image, given by the "image_url" extra, with its "image_legend" and
 * "image_copyright" below, in the slideshow layout.
 */
public class SingleImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaporama);

        // A missing url stays null and is handed to the fragment as is.
        String url = getIntent().getStringExtra("image_url");
        String legend = getIntent().getStringExtra("image_legend");
        String copyright = getIntent().getStringExtra("image_copyright");

        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.page_indicator).setVisibility(View.GONE);

        TextView legendView = findViewById(R.id.legend);
        legendView.setMovementMethod(LinkMovementMethod.getInstance());
        // When the application lacks LeFenbelixApplicationInterface, the legend stays empty even
        // if one was given.
        if (!TextUtils.isEmpty(legend) && getApplication() instanceof LeFenbelixApplicationInterface) {
            legendView.setText(((LeFenbelixApplicationInterface) getApplication()).applyStyleForLinks(legend, true));
        }
        if (!TextUtils.isEmpty(copyright)) {
            ((TextView) findViewById(R.id.author)).setText(getString(R.string.diaporama_author, copyright));
        }

        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The position is ignored since getCount returns 1.
                return DiaporamaDetailFragment.newInstance(url);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }
}
