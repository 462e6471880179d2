/*
 * Shows a swipeable pager of articles, with interstitial ad pages mixed in, and lays comment,
 * report, post, single-article and web overlays on top of it. onCreate takes its launch data from
 * the intent (through onNewIntent) or from saved state. initialization then builds mArticles, and
 * putAds flattens it into mFragmentsList, which the inner adapter reads to create each page. A
 * page listener keeps mCurrentPosition and the current article id and URL in step with the screen,
 * marks articles read and sends swipe stats. A login broadcast, registered only between onStart
 * and onStop, can rebuild the list.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.activities.helper.ZoomOutPageTransformer;
import fr.fentefen.lefigarov3.ui.fragments.ArticleFragment;
import fr.fentefen.lefigarov3.ui.fragments.CommentsFragment;
import fr.fentefen.lefigarov3.ui.fragments.InterstitialFragment;
import fr.fentefen.lefigarov3.ui.fragments.PostCommentsFragment;
import fr.fentefen.lefigarov3.ui.fragments.ReportMistakeFragment;
import fr.fentefen.lefigarov3.ui.fragments.WebViewFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FixedFragmentStatePagerAdapter;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.views.MultiWindowChanged;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleActivity extends AppCompatActivity implements ArticleFragmentHostActivity, MultiWindowChanged {

    /**
     * Id and URL the activity was launched with; the mCurrent pair follows the page on screen, and
     * putAds uses it to find where to start after a rebuild.
     */
    protected String mArticleId;
    protected String mCurrentArticleId;
    protected String mArticleUrl;
    protected String mCurrentArticleUrl;
    protected String mPushTitle;
    /**
     * Stays -1 when absent from saved state, and initialization then builds nothing.
     */
    protected long mCategoryId;
    /**
     * Passed unchanged to every ArticleFragment the adapter creates.
     */
    protected int mArticlesFrom;
    /**
     * Index of the article to show: first into mArticles, then, once putAds has run, into
     * mFragmentsList.
     */
    protected int mPosition;
    protected int mCurrentPosition;
    /**
     * Ids of the articles to page through; when non-empty they take precedence over the single
     * launch id or URL.
     */
    protected String[] mArticlesIds;
    /**
     * Null until initialization fills it; never written to saved state, so it is rebuilt after
     * every restore.
     */
    protected Article[] mArticles = null;
    protected String mSlideTag;
    private ArticlePagerAdapter mArticlePagerAdapter;
    /**
     * Mixed list of Article objects and ad bloc id strings; adapter page i is element i, so ad
     * pages shift article indexes.
     */
    private List<Object> mFragmentsList = new ArrayList<>();
    private BroadcastReceiver mFeedbackReceiver;

    private boolean mWasFavouriteArticleFullyRead = false;
    private boolean mWasDirectArticleOpened;
    private ViewPager mViewPager;

    /**
     * Created in onStart and released in onStop.
     */
    private SettingsContentObserver mObserver;

    /**
     * Runs only while mArticles is still null, so a second call keeps the list already built.
     */
    private void initialization() {
        if (mCategoryId != -1 && mArticles == null) {
            // A non-empty id list loads those articles from the database and skips the
            // single-article path.
            if (mArticlesIds != null && mArticlesIds.length > 0) {
                mArticles = ArticleDirectDatabase.getPartArticlesForCategory(this, mArticlesIds);
                return;
            }
            // With neither id nor URL, mArticles stays null and onCreate finishes the activity.
            if (TextUtils.isEmpty(mArticleId) && TextUtils.isEmpty(mArticleUrl))
                return;
            // Builds one stub article from the push title, id and URL, giving a one-page pager
            // that the fragment fills in later.
            Article article = new Article();
            if (!TextUtils.isEmpty(mPushTitle)) {
                article.setTitle(mPushTitle);
            }
            if (!TextUtils.isEmpty(mArticleId)) {
                article.setId(mArticleId);
            }
            if (!TextUtils.isEmpty(mArticleUrl)) {
                article.setUrl(mArticleUrl);
            }
            mArticles = new Article[1];
            mArticles[0] = article;
        }
    }

    /**
     * Rebuilds mFragmentsList from mArticles and leaves mPosition at the opened article's index in
     * that list; it is called at creation and again after a login broadcast.
     */
    private void putAds() {
        String articleId = AdsUtils.getDefaultAdsId();
        String adsUrl = AdsUtils.getAdsBlocId(articleId, 0);
        // Finds the article matching the current id or URL, so a rebuild keeps the page the user
        // was on rather than the launch article.
        if (mArticles != null && mArticles.length > 0) {
            for (int i = 0; i < mArticles.length; i++) {
                Article article1 = mArticles[i];
                if (article1.getId().equals(mCurrentArticleId) || article1.getUrl().equals(mCurrentArticleUrl)) {
                    mPosition = i;
                    break;
                }
            }
            // If no match moved mPosition out of range, it falls back to the first article.
            mPosition = mPosition >= 0 && mPosition < mArticles.length ? mPosition : 0;

            // Ad pages are added only when the network is up, the remote configuration enables
            // them, ads may be shown and a default bloc id exists.
            boolean nexus = UtilsBase.isNetworkAvailable(this) && CommonsBase.sConfiguration.isNexusEnable() && AdsUtils.canShowAds() && !TextUtils.isEmpty(adsUrl);
            mFragmentsList.clear();
            // counter is the phase and nexusAds the period of ad insertion, both read from the
            // remote configuration.
            int counter = CommonsBase.sConfiguration.getInitialNexusCounter();
            int nexusAds = CommonsBase.sConfiguration.getNexusAds();
            String openedArticleId = mArticles[mPosition].getId();

            mFragmentsList.add(mArticles[mPosition]);
            // Example with nexusAds 3, counter 1, mPosition 0 and six articles: an ad goes before
            // articles 2 and 5 (codeCounter 1 and 4), giving A0, A1, ad, A2, A3, A4, ad, A5.
            for (int i = mPosition + 1, codeCounter = 0; i < mArticles.length; i++, codeCounter++) {
                if (nexus && (codeCounter % nexusAds == counter)) {
                    // the ad uses the next article's ads id when it has one, otherwise the default one
                    String adsBlocId = adsUrl;
                    if (i + 1 < mArticles.length && mArticles[i + 1] != null && !TextUtils.isEmpty(mArticles[i + 1].getAdsId())) {
                        String adsId = mArticles[i + 1].getAdsId();
                        // On preproduction builds a fixed test ads id replaces the article's own.
                        if (CommonsBase.IS_PREPROD) {
                            adsId = "lefigaro_test-articles";
                        }
                        adsBlocId = AdsUtils.getAdsBlocId(adsId, 0);
                    }
                    mFragmentsList.add(adsBlocId);
                }
                mFragmentsList.add(mArticles[i]);
            }

            // Earlier articles are inserted at index 0 while walking backwards, so they end up in
            // ascending order before the opened one. An ad entry inserted just before article i
            // ends up right after it.
            for (int i = mPosition - 1, codeCounter = 0; i >= 0; i--, codeCounter++) {
                // Ads before the opened article always use the default bloc id. Example with
                // mPosition 2, counter 0, nexusAds 3: i=1 gives ad then A1 at the head, i=0 adds
                // A0, so the list is A0, A1, ad, A2.
                if (nexus && (codeCounter % nexusAds == counter)) {
                    mFragmentsList.add(0, adsUrl);
                }
                mFragmentsList.add(0, mArticles[i]);
            }
            // The opened article has been shifted by earlier articles and ads, so its index is
            // searched again; it stays 0 if not found.
            mPosition = 0;
            for (int j = 0; j < mFragmentsList.size(); j++) {
                if (mFragmentsList.get(j) instanceof Article) {
                    if (((Article) mFragmentsList.get(j)).getId() == openedArticleId) {
                        mPosition = j;
                        break;
                    }
                }

            }
        }
    }

    /**
     * Reads back the keys written by onSaveInstanceState; a missing category gives -1, so
     * initialization skips and the activity finishes.
     */
    protected void getSavedValues(Bundle savedValues) {
        mCategoryId = savedValues.getLong("category_id", -1);
        mPosition = savedValues.getInt("position");
        mArticleId = savedValues.getString("article_id");
        mCurrentArticleId = savedValues.getString("current_article_id");
        mArticleUrl = savedValues.getString("article_url");
        mCurrentArticleUrl = savedValues.getString("current_article_url");
        mArticlesFrom = savedValues.getInt("articles_from", 0);
        mSlideTag = savedValues.getString("slide_tag");
        mArticlesIds = savedValues.getStringArray("articles_ids");
    }

    /**
     * Adding a favourite also sets a flag in a private preferences file that makes favourites
     * visible; commit writes it synchronously before the database update. Removing one leaves the
     * flag set.
     */
    public void handleFavourite(boolean isFavourite, String articleId, String articleTitle, String articleUrl) {
        if (isFavourite) {
            final SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(
                    "com.lefigaro.recipe.data", Context.MODE_PRIVATE);
            sharedPrefs.edit().putBoolean("com.lefigaro.recipe.data.favourites_visible", true).commit();
        }
        ArticleDatabaseService.setFavouriteArticle(this, articleId, isFavourite, articleTitle, articleUrl);
    }

    /**
     * Sends the message to the comments overlay when one is shown, otherwise to the current pager
     * page if that page is an article.
     */
    @Override
    public void informComments(String message, boolean isForPost) {
        if (getSupportFragmentManager().findFragmentByTag("comments") != null) {
            if (isForPost) {
                ((CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments")).showPostMessage();
            } else {
                ((CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments")).showSnackMessage(message);
            }
        } else {
            // The adapter call returns the fragment at the current position; a failed lookup or
            // cast is passed to the application's exception handler instead of crashing.
            try {
                if (mFragmentsList.get(mCurrentPosition) instanceof Article)
                    ((ArticleFragment) mArticlePagerAdapter.instantiateItem(null, mCurrentPosition)).showSnackMessage(message);
            } catch (Exception e) {
                if (getApplicationContext() instanceof LeFenbelixApplicationInterface)
                    ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
            }
        }
    }

    /**
     * mCurrentPosition is updated before setCurrentItem, so onPageSelected then sees equal
     * positions and skips its visibility and read-marking step.
     */
    @Override
    public void moveToNextArticle() {
        if (mCurrentPosition < mFragmentsList.size() - 1) {
            mCurrentPosition++;
            mViewPager.setCurrentItem(mCurrentPosition);
        }
    }

    @Override
    public void moveToPreviousArticle() {
        if (mCurrentPosition > 0) {
            mCurrentPosition--;
            mViewPager.setCurrentItem(mCurrentPosition);
        }
    }

    /**
     * Recreates the activity when no pager exists yet or a single-article overlay is shown;
     * otherwise it refreshes the pages, which getItemPosition recreates on Nougat and later, and
     * notifies article observers.
     */
    @Override
    public void multiWindowHasChanged() {
        if (mArticlePagerAdapter == null || getSupportFragmentManager().findFragmentByTag("article") != null) {
            recreate();
        } else {
            mArticlePagerAdapter.notifyDataSetChanged();
            getContentResolver().notifyChange(ArticleEntry.INSTANCE.getCONTENT_URI(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // -1 marks that the user left by back, and onStop's increment brings the shared counter
        // back to 0.
        CommonsBase.sStoppedActivitiesCounter = -1;
        // Open overlays are popped first; once the last one is gone, both overlay containers are
        // hidden so the pager shows again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                findViewById(R.id.fragment_post_container).setVisibility(View.GONE);
                findViewById(R.id.fragment_container).setVisibility(View.GONE);
            }
        } else if (!CommonsBase.isMainActivityInStack) {
            if (getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getApplication()).openActivity(this, 2, null);
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Observers of the article content are told to reload, since the activity handles this
        // configuration change itself.
        getContentResolver().notifyChange(ArticleEntry.INSTANCE.getCONTENT_URI(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // On a fresh launch the current id and URL start equal to the launch ones; after a restore
        // they come from the saved bundle.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
            mCurrentArticleId = mArticleId;
            mCurrentArticleUrl = mArticleUrl;
        } else {
            getSavedValues(savedInstanceState);
        }
        if (TextUtils.isEmpty(mSlideTag)) {
            mSlideTag = "Slide_article";
        }
        // Order matters: initialization fills mArticles, putAds builds mFragmentsList and
        // mPosition, and only then can the adapter read them.
        initialization();
        if (mArticles == null || mArticles.length == 0) {
            finish();
            return;
        }
        putAds();
        mArticlePagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mArticlePagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Keeps one page on each side alive, so instantiateItem finds neighbouring fragments
        // already created.
        mViewPager.setOffscreenPageLimit(1);
        mCurrentPosition = mPosition;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;
            // Starts at the opened page, so the first swipe's direction is measured against it.
            private int mPreviousPage = mCurrentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the page left and shows the new one, and updates the current id and URL
                // only for article pages, so an ad page keeps the previous article's identity.
                if (mCurrentPosition != position && mArticlePagerAdapter != null) {
                    try {
                        ((FragmentVisibility) mArticlePagerAdapter.instantiateItem(null, mCurrentPosition)).setFragmentVisible(false);
                        ((FragmentVisibility) mArticlePagerAdapter.instantiateItem(null, position)).setFragmentVisible(true);
                        if (mFragmentsList.get(position) instanceof Article) {
                            mCurrentArticleId = ((Article) mFragmentsList.get(position)).getId();
                            mCurrentArticleUrl = ((Article) mFragmentsList.get(position)).getUrl();
                        }
                    } catch (Exception e) {
                        if (getApplicationContext() instanceof LeFenbelixApplicationInterface)
                            ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
                    }
                    mCurrentPosition = position;
                    // Each article selected by a swipe is marked read in the database.
                    if (mFragmentsList.get(mCurrentPosition) instanceof Article)
                        ArticleDatabaseService
                                .makeReadArticle(ArticleActivity.this, ((Article) mFragmentsList.get(mCurrentPosition)).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // update state;
                if (mPreviousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    int position = mViewPager.getCurrentItem();
                    String name = "Unknown";
                    if (position < mFragmentsList.size()) {
                        if (mFragmentsList.get(position) instanceof Article) {
                            name = ((Article) mFragmentsList.get(position)).getNormalizedTitle();
                        } else {
                            name = "advert";
                        }
                    }

                    Map<String, Object> params = new HashMap<>();
                    params.put("is_slide_right", position > mPreviousPage);
                    params.put("title", name);
                    params.put("slide_tag", mSlideTag);
                    StatsManager.handleStat(ArticleActivity.this, 9001, params);
                    // Reaching the last page sends an extra stat for getting to the end of the
                    // list.
                    if (position == mViewPager.getAdapter().getCount() - 1) {
                        params = new HashMap<>();
                        params.put("location", "ArticleList");
                        StatsManager.handleStat(ArticleActivity.this, 36, params);
                    }

                    mPreviousPage = position;
                }
                mPreviousState = state;
            }
        });

        mViewPager.setCurrentItem(mPosition);
        mFeedbackReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // On login a premium user gets the list rebuilt by putAds, whose ad condition is
                // checked again, and is returned to the page putAds found; others only trigger an
                // article content refresh.
                if (intent.getAction().equals("fenbelix.action.LOGIN")) {
                    if (UtilsBase.isPremium()) {
                        putAds();
                        mArticlePagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(mPosition);
                    } else {
                        getContentResolver().notifyChange(ArticleEntry.INSTANCE.getCONTENT_URI(), null);
                    }
                }
            }
        };

        // The opening page never passes through onPageSelected, so it is marked read here.
        if (mFragmentsList.get(mCurrentPosition) instanceof Article)
            ArticleDatabaseService.makeReadArticle(this, ((Article) mFragmentsList.get(mCurrentPosition)).getId());
        UtilsBase.handleMultiWindows(this, this);
    }

    @Override
    protected void onDestroy() {
        // The category's section and the article list are notified on exit so they can refresh
        // their read states.
        getContentResolver().notifyChange(SectionEntry.INSTANCE.buildSectionCategory(mCategoryId), null);
        getContentResolver().notifyChange(ArticleEntry.INSTANCE.getCONTENT_URI(), null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event goes to onBackPressed; repeats from a held key use the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Also called directly from onCreate to read the launch intent.
        super.onNewIntent(intent);
        final String action = intent.getAction();
        final String data = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Deep links keep the text after "ql_article/", which is 11 characters. Example:
            // ".../ql_article/abc?x=1" gives "abc?x=1", then the query is cut to "abc" and
            // articles_from becomes 4.
            if (data.contains(getString(R.string.article_deeplink))) {
                mArticleId = data.substring(data.indexOf("ql_article/") + 11);
                mPushTitle = intent.getStringExtra("push_title");
                mCategoryId = GraphQLCategories.PUSH_DEEP_LINK;
                mArticlesFrom = intent.getIntExtra("articles_from", 2);
                if (mArticleId.indexOf("?") > 0) {
                    mArticleId = mArticleId.substring(0, mArticleId.indexOf("?"));
                    mArticlesFrom = 4;
                }
            } else {
                // Any other viewed link is treated as an article URL with no id.
                mArticleId = null;
                mCategoryId = GraphQLCategories.PUSH_DEEP_LINK;
                mArticlesFrom = 2;
                mArticleUrl = data;
            }
        } else if (intent.getExtras() != null) {
            mCategoryId = intent.getLongExtra("category_id", GraphQLCategories.PUSH_DEEP_LINK);
            mArticleId = intent.getStringExtra("article_id");
            mArticleUrl = intent.getStringExtra("article_url");
            mSlideTag = intent.getStringExtra("slide_tag");
            mArticlesFrom = intent.getIntExtra("articles_from", 2);
            mArticlesIds = intent.getStringArrayExtra("articles_ids");
        }
        if (intent.getData() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("intent_uri", intent.getData());
            StatsManager.handleStat(ArticleActivity.this, 1, params);
        }
        // Pushed or uncategorized articles with a known id get a background fetch scheduled
        // through the GraphQL worker.
        if ((mCategoryId == GraphQLCategories.PUSH_DEEP_LINK || mCategoryId == GraphQLCategories.UNCATEGORIZED)
                && !TextUtils.isEmpty(mArticleId)) {
            GraphQLArticleWorker.Companion.scheduleWork(mArticleUrl, mArticleId, false);
        }
        UtilsBase.handlePushStat(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result for this request code is forwarded to the current page only if that
        // page is an ArticleFragment.
        if (requestCode == 12810) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Object fragment = mArticlePagerAdapter.instantiateItem(null, mCurrentPosition);
                    if (fragment instanceof ArticleFragment) {
                        ((ArticleFragment) fragment).notificationPermissionGranted();
                    }
                } catch (Exception e) {
                    if (getApplicationContext() instanceof LeFenbelixApplicationInterface)
                        ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A failure in the superclass is reported, so the fields below are still saved.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            if (getApplicationContext() instanceof LeFenbelixApplicationInterface)
                ((LeFenbelixApplicationInterface) getApplicationContext()).handleException(e);
        }
        outState.putLong("category_id", mCategoryId);
        // This is an index into mFragmentsList; after a restore putAds recomputes it from the
        // current id and URL.
        outState.putInt("position", mPosition);
        outState.putInt("articles_from", mArticlesFrom);
        outState.putString("slide_tag", mSlideTag);
        outState.putString("article_id", mArticleId);
        outState.putString("current_article_id", mCurrentArticleId);
        outState.putString("article_url", mArticleUrl);
        outState.putString("current_article_url", mCurrentArticleUrl);
        outState.putStringArray("articles_ids", mArticlesIds);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
        // The shared counters are reset when more than one stop was counted.
        if (CommonsBase.sStoppedActivitiesCounter > 1) {
            CommonsBase.sNetworkToastCounter = 0;
            CommonsBase.sStoppedActivitiesCounter = 1;
        }
        // The receiver is registered only while started, so a login broadcast sent while the
        // activity is stopped is not received.
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenbelix.action.LOGIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFeedbackReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilsBase.unRegisterListener(this, mObserver);
        CommonsBase.sStoppedActivitiesCounter++;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFeedbackReceiver);
    }

    @Override
    public void openComments(int snackMessage, String message, Article article, String otherFrom) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        // The comments fragment is added, not replaced, under the tag "comments", which
        // informComments looks up; state loss is allowed so the commit does not fail after state
        // is saved.
        int fragmentContainerUsed = R.id.fragment_container;
        findViewById(fragmentContainerUsed).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .add(fragmentContainerUsed,
                        CommentsFragment.newInstance(snackMessage, article.getId(), article.getTitle(), article.getUrl(), article.getDomain(), otherFrom),
                        "comments")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void openPostComments(Comment parent, String articleId, String dataComentsUrl, String postCommentUrl, String fromAction) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        // replace keeps at most one post or report overlay in this container at a time; back pops
        // it through onBackPressed.
        int fragmentContainerUsed = R.id.fragment_post_container;
        findViewById(fragmentContainerUsed).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_fragment, 0, 0, R.anim.exit_fragment)
                .replace(fragmentContainerUsed, PostCommentsFragment.newInstance(parent, articleId, dataComentsUrl, postCommentUrl, fromAction), "post_comments")
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void openReportMistake(Article article, String fromAction) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        int fragmentContainerUsed = R.id.fragment_post_container;
        findViewById(fragmentContainerUsed).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_fragment, 0, 0, R.anim.exit_fragment)
                .replace(fragmentContainerUsed, ReportMistakeFragment.newInstance(article, fromAction), "report_mistake")
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void openSingleArticleByUrl(String url) {
        // Links containing "/fig-data/" open as a web page; other URLs open as a single article
        // overlay under the tag "article", which multiWindowHasChanged checks.
        if (url != null && url.contains("/fig-data/")) {
            openUrl(url, null, "externalLink");
        } else {
            int fragmentContainerUsed = R.id.fragment_container;
            findViewById(fragmentContainerUsed).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .add(fragmentContainerUsed, ArticleFragment.newInstance(null, url, -1, mArticlesFrom, GraphQLCategories.UNCATEGORIZED, 0), "article")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void openUrl(String url, Fragment parentFragment, String fromAction) {
        if (!UtilsBase.isNetworkAvailable(this)) {
            UtilsBase.showToast(this, 1);
            return;
        }
        // A call from a fragment with an empty back stack hands the URL to another activity and
        // finishes this one; otherwise the parent overlay is removed before the web overlay is
        // added.
        if (parentFragment != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (getApplication() instanceof LeFenbelixApplicationInterface) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("type", "externalLink");
                    ((LeFenbelixApplicationInterface) getApplication()).openActivity(this, 3, params);
                }
                finish();
            } else {
                int fragmentContainerUsed = R.id.fragment_container;
                findViewById(fragmentContainerUsed).setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .remove(parentFragment)
                        .commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction()
                        .add(fragmentContainerUsed, WebViewFragment.newInstance(url, fromAction), "webview")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } else {
            int fragmentContainerUsed = R.id.fragment_container;
            findViewById(fragmentContainerUsed).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .add(fragmentContainerUsed, WebViewFragment.newInstance(url, fromAction), "webview")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Turns each element of mFragmentsList into a page: articles become ArticleFragment and ad
     * bloc ids become InterstitialFragment.
     */
    private class ArticlePagerAdapter extends FixedFragmentStatePagerAdapter {

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragmentsList.get(position) instanceof Article) {
                // Example for five pages: position 0 gets type 1, position 4 gets type 3 and the
                // rest get 2; a single page gets 0.
                int fragmentType = 2;
                if (position == 0) {
                    if (getCount() == 1) {
                        fragmentType = 0;
                    } else {
                        fragmentType = 1;
                    }
                } else if (position == getCount() - 1) {
                    fragmentType = 3;
                }
                return ArticleFragment.newInstance(((Article) mFragmentsList.get(position)).getId(), ((Article) mFragmentsList.get(position)).getUrl(),
                        position, mArticlesFrom, mCategoryId, fragmentType);
            } else {
                return InterstitialFragment.newInstance(mFragmentsList.get(position).toString());
            }
        }

        /**
         * Article pages are tagged by id, so the same article keeps its tag when ads move it; ad
         * pages are tagged by position. Both include the tablet flag.
         */
        @Override
        public String getTag(int position) {
            String id = "";
            if (mFragmentsList.get(position) instanceof Article) {
                id = CommonsBase.sIsTabletVersion + "_" + ((Article) mFragmentsList.get(position)).getId();
            } else {
                id = CommonsBase.sIsTabletVersion + "_ads_" + position;
            }
            return id;
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }

        /**
         * On Nougat and later every page is reported changed, so notifyDataSetChanged recreates
         * all pages; earlier versions keep the existing fragments.
         */
        @Override
        public int getItemPosition(Object arg0) {
            if (UtilsBase.hasNougat()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    public void favouriteArticleWasFullyRead() {
        mWasFavouriteArticleFullyRead = true;
    }

    public String getArticleId() {
        return mArticleId;
    }

    /**
     * Index into mFragmentsList, with ad pages counted.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }


    public void setDirectArticleOpened() {
        mWasDirectArticleOpened = true;
    }

    public boolean wasDirectArticleOpened() {
        return mWasDirectArticleOpened;
    }
}
