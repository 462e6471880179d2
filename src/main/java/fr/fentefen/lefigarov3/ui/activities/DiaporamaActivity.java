/*
 * Shows an article's photo media as a full-screen swipeable slideshow with interstitial ad pages
 * interleaved. onCreate restores state or reads the intent extras, loads the article through the
 * content resolver, and finishes when it has no photos. It can narrow the slideshow to the photo
 * matching mUrl. putAds then builds mFragmentsList, mixing PhotoItem entries with non-photo ad
 * slots, and sets the starting page, which the pager adapter maps to detail or interstitial
 * fragments. Page changes keep mUrl, the caption, credit and page texts, statistics and bar
 * visibility in step, while taps and multi-window changes toggle the bars and immersive mode.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.DiaporamaDetailFragment;
import fr.fentefen.lefigarov3.ui.fragments.InterstitialFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class DiaporamaActivity extends AppCompatActivity {

    private String mArticleId;
    private String mAdsId;
    private String mUrl;
    private int mArticleFrom;
    private boolean mShowOnlyMainPicture = false;
    private TextView mAuthor;
    private TextView mLegend;
    private TextView mPageText;

    /**
     * An index into mFragmentsList, which includes ad slots, not into mDiaporama.
     */
    private int mCurrentPosition = 0;

    private Article mArticle;
    private List<PhotoItem> mDiaporama;
    /**
     * Pager pages in order: PhotoItem entries are photos; any other object is an ad slot.
     */
    private List<Object> mFragmentsList = new ArrayList<>();

    private View mDecorView;

    /**
     * Toggled by onTap between VISIBLE and INVISIBLE, so hiding keeps the layout space of the
     * bars.
     */
    private int mCreditsVisibility = View.VISIBLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonsBase.sStoppedActivitiesCounter--;

        // On first creation the launch intent is parsed through onNewIntent; after recreation the
        // saved fields are used instead.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            mArticleId = savedInstanceState.getString("article_id");
            mAdsId = savedInstanceState.getString("diaporama_ads_id");
            mArticleFrom = savedInstanceState.getInt("articles_from");
            mUrl = savedInstanceState.getString("url");
            mShowOnlyMainPicture = savedInstanceState.getBoolean("show_only_main_picture");
        }

        // The article is re-read from the content provider by ID rather than passed in the intent.
        Cursor cursor = getContentResolver().query(ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(mArticleId), null, null, null, null);
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            mArticle = Article.Companion.newInstance(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (mArticle != null) {
            mDiaporama = mArticle.getAllPhotoMedia();
        }

        // Without a loaded article or without photos the activity finishes before any layout is
        // set, so nothing below runs.
        if (mDiaporama == null || mDiaporama.size() == 0) {
            finish();
            return;
        }

        // If no photo matches mUrl, the full slideshow is kept.
        if(mShowOnlyMainPicture && !TextUtils.isEmpty(mUrl)) {
            PhotoItem mainPhotoItem = null;
            for (PhotoItem photo : mDiaporama) {
                if (mUrl.equals(photo.getImage().getUrl())) {
                    mainPhotoItem = photo;
                    break;
                }
            }

            if (mainPhotoItem != null) {
                mDiaporama.clear();
                mDiaporama.add(mainPhotoItem);
            }
        }

        setContentView(R.layout.activity_diaporama);

        // toolbar
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.legend)).setLinksClickable(true);
        ((TextView) findViewById(R.id.legend)).setMovementMethod(LinkMovementMethod.getInstance());

        mAuthor = (TextView) findViewById(R.id.author);
        mLegend = (TextView) findViewById(R.id.legend);
        mPageText = (TextView) findViewById(R.id.page_indicator);

        mLegend.setLinksClickable(true);
        mLegend.setMovementMethod(LinkMovementMethod.getInstance());

        // The page indicator is only useful with two or more photos.
        if (mDiaporama.size() < 2) {
            mPageText.setVisibility(View.GONE);
        }

        // Must run before the adapter is created, since it fills mFragmentsList and sets the
        // starting mCurrentPosition.
        putAds();

        DiaporamaPagerAdapter mPagerAdapter = new DiaporamaPagerAdapter(getSupportFragmentManager());
        final ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);
        pager.setCurrentItem(mCurrentPosition);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;

                // On a photo page mUrl follows the current photo, which getCurrentMediaPosition
                // and the saved state rely on.
                if (mFragmentsList.get(mCurrentPosition) instanceof PhotoItem) {
                    mUrl = ((PhotoItem)mFragmentsList.get(mCurrentPosition)).getImage().getUrl();

                    setInfo();
                    sendStat();
                    setBarVisibility();
                } else {
                    // Ad pages hide the bars without touching mCreditsVisibility, so the next
                    // photo page restores the previous choice.
                    findViewById(R.id.toolbar).setVisibility(View.GONE);
                    findViewById(R.id.credits).setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that turns into settling while the current item is the last page records
                // statistic 36, tagged with the slideshow location.
                if (mPreviousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    if(pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("location", "Diapo");
                        StatsManager.handleStat(DiaporamaActivity.this, 36, params);
                    }
                }
                mPreviousState = state;
            }
        });

        setInfo();
        setBarVisibility();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        handleMultiWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Extras are copied only when present; absent ones fall back to 0 and false.
        if (intent.getExtras() != null) {
            mArticleId = intent.getStringExtra("article_id");
            mArticleFrom = intent.getIntExtra("articles_from", 0);
            mUrl = intent.getStringExtra("url");
            mAdsId = intent.getStringExtra("diaporama_ads_id");
            mShowOnlyMainPicture = intent.getBooleanExtra("show_only_main_picture", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("article_id", mArticleId);
        outState.putString("diaporama_ads_id", mAdsId);
        // Saving the current photo URL lets putAds reopen the recreated slideshow on the same
        // photo.
        outState.putString("url", mUrl);
        outState.putInt("articles_from", mArticleFrom);
        outState.putBoolean("show_only_main_picture", mShowOnlyMainPicture);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies immersive mode or the multi-window toolbar margin each time the activity
        // becomes visible.
        handleMultiWindow();

        if (mFragmentsList.get(mCurrentPosition) instanceof PhotoItem) {
            sendStat();
        }
        // Sets the credits panel to half the screen height.
        setSize();
    }

    public void onTap() {
        mCreditsVisibility = mCreditsVisibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        setBarVisibility();

        // Hiding the bars also re-enters immersive mode, using the decor view captured by
        // enableImmersiveMode.
        if (UtilsBase.hasKitKat() && mCreditsVisibility == View.INVISIBLE) {
            if (mDecorView != null) {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    private void setInfo() {

        // Only photo pages update the texts; on an ad page the previous photo's info stays in
        // place.
        if (mFragmentsList.get(mCurrentPosition) instanceof PhotoItem) {

            final PhotoItem item = (PhotoItem)mFragmentsList.get(mCurrentPosition);

            if (item.getCredit() != null && !TextUtils.isEmpty(item.getCredit().trim())) {
                mAuthor.setText(getString(R.string.diaporama_author, item.getCredit()));
            } else {
                mAuthor.setText("");
            }

            if (item.getCaption() != null && !TextUtils.isEmpty(item.getCaption().trim())) {
                // The caption is set only when the application implements
                // LeFenbelixApplicationInterface. Otherwise the legend keeps its earlier text.
                if (getApplication() instanceof LeFenbelixApplicationInterface) {
                    mLegend.setText(((LeFenbelixApplicationInterface) getApplication()).applyStyleForLinks(StringEscapeUtils.unescapeHtml4(item.getCaption()), true));
                }
            } else {
                mLegend.setText("");
            }

            // The counter is 1-based and counts only photos, so ad pages do not shift it; the
            // third photo of five is shown as 3 of 5.
            mPageText.setText(getString(R.string.diaporama_page, getCurrentMediaPosition() + 1, mDiaporama.size()));
        }
    }

    private void setBarVisibility() {
        findViewById(R.id.toolbar).setVisibility(mCreditsVisibility);
        findViewById(R.id.credits).setVisibility(mCreditsVisibility);
    }

    private void putAds() {
        if (mDiaporama != null && mDiaporama.size() > 0) {
            mFragmentsList.clear();
            // The period is used as a modulus below, so it must be non-zero.
            int offsetCurrent = CommonsBase.sConfiguration.getInitialDiaporamaAdsCounter();
            int offset = CommonsBase.sConfiguration.getDiaporamaAdsPeriod();

            mCurrentPosition = 0;

            // Finds the index in mDiaporama of the photo to open on; without a match it stays 0.
            if (mUrl != null) {
                for (int i = 0; i < mDiaporama.size(); i++) {
                    if (mDiaporama.get(i).getImage().getUrl().equals(mUrl)) {
                        mCurrentPosition = i;
                        break;
                    }
                }
            }

            // The list is built outward from the starting photo, so ad spacing is measured from
            // where the user began.
            mFragmentsList.add(mDiaporama.get(mCurrentPosition));

            for(int i=0, j=mCurrentPosition + 1; j < mDiaporama.size(); j++, i++) {
                // With period 3 and initial counter 1, starting at photo 0 of 5, i reaches 1
                // before photo 2, giving p0, p1, ad, p2, p3, p4.
                if(i % offset == offsetCurrent && !TextUtils.isEmpty(mAdsId)) {
                    mFragmentsList.add(mAdsId);
                }
                mFragmentsList.add(mDiaporama.get(j));
            }


            // Walks backwards inserting at the front. Each ad slot is inserted before its photo,
            // so it ends up between photo j and photo j+1.
            for (int i = 0, j = mCurrentPosition - 1; j >= 0; j--, i++) {
                if (i % offset == offsetCurrent && !TextUtils.isEmpty(mAdsId)) {
                    // A plain object is enough here, because the adapter treats every non-photo
                    // entry as an interstitial built from mAdsId.
                    mFragmentsList.add(0, new Object());
                }
                mFragmentsList.add(0, mDiaporama.get(j));
            }

            // Front insertions shifted the starting photo, so its index is searched again, this
            // time in mFragmentsList.
            mCurrentPosition = 0;

            if (mUrl != null) {

                for (int i = 0; i < mFragmentsList.size(); i++) {
                    if (mFragmentsList.get(i) instanceof PhotoItem) {

                        if (((PhotoItem) mFragmentsList.get(i)).getImage().getUrl().equals(mUrl)) {
                            mCurrentPosition = i;
                            return;
                        }
                    }
                }
            }
        }
    }

    private void sendStat() {
        if (mArticle != null && mFragmentsList.get(mCurrentPosition) instanceof PhotoItem) {

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("article", mArticle);
            params.put("photo_item", mFragmentsList.get(mCurrentPosition));
            // The position sent is the 1-based index among photos only.
            params.put("position", String.valueOf(getCurrentMediaPosition() + 1));
            StatsManager.handleStat(this, 4003, params);
        }
    }

    private void setSize() {
        // Screen height is read on every call, so rotation via onConfigurationChanged gives a new
        // half-height.
        int h = (int) UtilsBase.getScreenHeight(this) / 2;
        findViewById(R.id.credits).getLayoutParams().height = h;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSize();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void handleMultiWindow() {

        int multiWindowXM = 0;

        // In multi-window mode on Nougat and later the toolbar is pushed below the status bar and
        // immersive mode is not used; otherwise the margin is reset to 0.
        if (UtilsBase.hasNougat() && isInMultiWindowMode()) {
            multiWindowXM = UtilsBase.getStatusBarHeight(this);
        } else {
            enableImmersiveMode();
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.toolbar).getLayoutParams();
        params.topMargin = multiWindowXM;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableImmersiveMode() {
        if (UtilsBase.hasKitKat()) {
            // Keeps the decor view so onTap can reapply the same flags later.
            mDecorView = getWindow().getDecorView();
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Returns the index in mDiaporama of the photo whose URL equals mUrl, or 0 when there is no
     * URL or no match.
     */
    private int getCurrentMediaPosition() {
        int currentMediaPosition = 0;
        if (mUrl != null && mDiaporama != null) {
            for (int i = 0; i < mDiaporama.size(); i++) {
                if (mDiaporama.get(i).getImage().getUrl().equals(mUrl)) {
                    currentMediaPosition = i;
                    break;
                }
            }
        }
        return currentMediaPosition;
    }
    private class DiaporamaPagerAdapter extends FragmentStatePagerAdapter {
        public DiaporamaPagerAdapter(FragmentManager fm) {
            // With this behavior only the current page's fragment is resumed; neighbouring pages
            // stay at most started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Photo entries get a detail fragment for their image URL; every other entry gets an
            // interstitial for mAdsId.
            if(mFragmentsList.get(position) instanceof PhotoItem) {
                return DiaporamaDetailFragment.newInstance(((PhotoItem)mFragmentsList.get(position)).getImage().getUrl());
            } else {
                return InterstitialFragment.newInstance(mAdsId);
            }
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }
    }
}
