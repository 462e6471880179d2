package fr.fenbelix.pleiads.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;

/**
 * Full-screen host for a PleiadsFragment, driven by the "pleiads_id" (or "url") extra.
 */
public class PleiadsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, PleiadsFragment.newInstance(getIntent().getStringExtra("pleiads_id"), getIntent().getStringExtra("url"), true))
                    .commitAllowingStateLoss();
        }
    }
}
