/*
 * Shows one section fragment whose category id, label, URL and ranking type come from a deep link,
 * from intent extras or from saved state. onNewIntent fills the four fields, attachFragment builds
 * the base section from them, and onSaveInstanceState keeps them across recreation. openSection
 * stacks child sections over the base one. Each creation decrements
 * CommonsBase.sStoppedActivitiesCounter.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.ui.activities.helper.SectionsContainerHost;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.fragments.SectionContainerFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SingleSectionCategoryActivity extends AppCompatActivity implements SectionsContainerHost {

    /**
     * Stays 0 when no id is given. A failed parse leaves the previous value.
     */
    private long mCategoryId = 0;
    private String mLabel;
    private String mUrl;

    /**
     * Like mUrl and mLabel, this is passed unchanged to SectionContainerFragment.newInstance.
     */
    private String mTypeRanking;

    private SettingsContentObserver mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_section);
        CommonsBase.sStoppedActivitiesCounter--;
        // The intent is read and the section added only on first creation. After recreation the
        // saved fields are used instead, and the fragment manager restores the section.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
            attachFragment();
        } else {
            mCategoryId = savedInstanceState.getLong("category_id", 0);
            mUrl = savedInstanceState.getString("url");
            mLabel = savedInstanceState.getString("label");
            mTypeRanking = savedInstanceState.getString("type_ranking");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UtilsBase.handlePushStat(this, intent);

        if (intent != null) {
            String action = intent.getAction();
            String sData = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && sData != null) {

                // The full-section form is tested first, so a URI that contains both markers takes
                // this path.
                if (sData.contains(getString(R.string.full_section_deeplink))) {
                    // Splits on '/' and skips empty tokens. Only tokens after the one equal to
                    // full_section_deeplink_without_slash are kept, for example ".../marker/42"
                    // gives ["42"].
                    StringTokenizer tokenizer = new StringTokenizer(sData, "/");
                    List<String> data = new ArrayList<>();
                    boolean start = false;
                    while (tokenizer.hasMoreTokens()) {
                        String w = tokenizer.nextToken();
                        if (!TextUtils.isEmpty(w)) {
                            if (start) {
                                data.add(w);
                            } else {
                                if (w.equals(getString(R.string.full_section_deeplink_without_slash))) {
                                    start = true;
                                }
                            }
                        }
                    }

                    // A single segment is read as a numeric id. A non-numeric segment leaves
                    // mCategoryId unchanged.
                    if (data.size() == 1) {
                        try {
                            mCategoryId = Long.parseLong(data.get(0));
                        } catch (Exception ignored) {

                        }
                    } else if (data.size() >= 2) {
                        // Two or more segments describe a section by URL instead of by id: segment
                        // 0 is the Base64 URL, segment 1 the ranking type, and segment 2, if
                        // present, the Base64 label. Segments after the third are ignored.
                        mCategoryId = GraphQLCategories.UNCATEGORIZED;
                        try {
                            // A segment that fails to decode leaves mUrl at its previous value,
                            // which is null on a fresh activity.
                            mUrl = new String(Base64.decode(data.get(0), Base64.DEFAULT), "UTF-8");
                        } catch (Exception ignored) {

                        }
                        mTypeRanking = data.get(1);

                        if (data.size() >= 3) {
                            try {
                                mLabel = new String(Base64.decode(data.get(2), Base64.DEFAULT), "UTF-8");
                            } catch (Exception ignored) {

                            }
                        }
                    }
                } else if (sData.contains(getString(R.string.category_deeplink))) {
                    // The id is the text after the last '/'. A trailing slash or a non-numeric
                    // tail leaves mCategoryId unchanged.
                    try {
                        mCategoryId = Long.parseLong(sData.substring(sData.lastIndexOf("/") + 1));
                    } catch (Exception ignored) {

                    }
                }

            } else {
                // Used for any intent that is not ACTION_VIEW with data. All four fields are
                // overwritten: a missing id gives 0, and missing strings give null.
                mCategoryId = intent.getLongExtra("category_id", 0);
                mUrl = intent.getStringExtra("url");
                mLabel = intent.getStringExtra("label");
                mTypeRanking = intent.getStringExtra("type_ranking");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putLong("category_id", mCategoryId);
        outState.putString("label", mLabel);
        outState.putString("url", mUrl);
        outState.putString("type_ranking", mTypeRanking);
    }

    private void attachFragment() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = SectionContainerFragment.newInstance(mCategoryId, mLabel, mUrl, mTypeRanking);
        // Added with no back-stack entry, so back from the base section finishes the activity.
        ft.add(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and released in onStop, so the two calls stay paired.
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilsBase.unRegisterListener(this, mObserver);
    }

    @Override
    public void openSection(long childId) {
        Fragment fragment = SectionContainerFragment.newInstance(childId, null, null, null);

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Each child replaces the current section and adds a back-stack entry, so back returns to
        // the parent section.
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
    }
}
