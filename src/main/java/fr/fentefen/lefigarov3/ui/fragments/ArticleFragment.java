/*
 * Drives one article page inside a host activity that tracks a current position. The arguments
 * give an id or URL and a position. onActivityCreated starts a cursor loader keyed by one of them,
 * scheduling a background download in the URL case. onLoadFinished turns the first row into
 * mArticle and rebuilds every section through the proceedWith and process helpers.
 * setFragmentVisible, called by the host, gates statistics, indexing, Taboola fetching and scroll
 * tracking, while onStart and onStop resume and pause ads, web views and two one-second Handler
 * loops for the paywall countdown and the recipe timer. Author, chef and hot-tag subscriptions are
 * saved to SharedPreferences and mirrored as push topics; when system notifications are off, the
 * request waits in the ToProceed fields until notificationPermissionGranted replays it.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.taboola.android.api.TBPlacementRequest;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TBRecommendationsRequest;
import com.taboola.android.api.TBRecommendationsResponse;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommentsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.RecipeBackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.model.OtherApps;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.Author;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLink;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLinkPosition;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.Link;
import fr.fentefen.lefigarov3.data.model.graphql.Media;
import fr.fentefen.lefigarov3.data.model.graphql.MediaType;
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeThematic;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategoriesComparator;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.data.model.graphql.SuggestedResource;
import fr.fentefen.lefigarov3.data.model.graphql.helper.CrossLinkResourceResponse;
import fr.fentefen.lefigarov3.data.model.graphql.helper.SuggestedResourceResponse;
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeThematicsResponse;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.RelatedRecipeInfo;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionItem;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.OnePlusXStats;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.utils.MediaUtils;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.RowLayout;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;
import fr.fentefen.lefigarov3.ui.views.article.RecommendationsList;
import fr.fentefen.lefigarov3.ui.views.video.DailyMotionPreView;
import fr.fentefen.lefigarov3.ui.views.video.YouTubePreView;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.CommentsUtils;
import fr.fentefen.lefigarov3.utils.QCMUtils;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that renders one article's extra sections (cross links, hot tags, hotel booking block,
 * other-app promotion). Each section method rebuilds its views from mArticle and returns without
 * doing anything while the view or activity is gone.
 *
 * Article screen fragment. Each proceedWith method fills one optional block from mArticle and
 * shows it only when its data is present. The partner, poll and suggested blocks hide themselves
 * when their data is missing.
 *
 * This fragment builds the article detail screen: summary, tags, topic, main media clicks,
 * recommendations, Taboola items and the paywall block.
 *
 * Shows one article and handles every button in it through a single click listener that switches
 * on the view id. Content comes from one of two cursor loaders, by id or by URL. Recipe timers,
 * recipe collections, hotel pop-ups and notification subscriptions are handled here too.
 *
 * Shows one article, bound from cursor loader results. All view state is rebuilt on each distinct
 * article, so every visibility is set explicitly for both cases rather than relying on layout
 * defaults.
 */
public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility,
        TBRecommendationRequestCallback, OnePlusXHostListener {
    /**
     * HH is the 0-23 hour field, so this prints only the time, as "à HH:mm"; used for timestamps
     * from today.
     */
    private static final FastDateFormat BASIC_FORMAT = FastDateFormat.getInstance("'\u00e0' HH:mm");
    /**
     * Day-first pattern with a four-digit year, followed by the 24-hour time; getFormattedDate
     * picks it for any timestamp that is not from today.
     */
    private static final FastDateFormat FULL_FORMAT = FastDateFormat.getInstance("'le' dd/MM/yyyy '\u00e0' HH:mm");

    private static final int SUMMARY_VISIBLE_ITMES = 3;
    private static final int MAX_RECIPE_TIMER_DELAY = 5;


    /**
     * The four ToProceed fields hold one subscription action that waits while system notifications
     * are disabled. onClick or handleHotTagClick fills one of the author, chef or tag slots and
     * clears the others. notificationPermissionGranted replays whichever slot is set and then
     * clears all four.
     */
    private String chiefLocationToProceed;
    private String authorLocationToProceed;
    private Tag singleTagToProceed;
    private View singleTagViewToProceed;

    /**
     * The initial article from which we make UI
     */
    private Article mArticle;
    /**
     * Origin code read from the articles_from argument. It is only passed on, to
     * ArticleBodyBuilder and to every openDiaporamaActivity call.
     */
    private int mArticleFrom;
    /**
     * Read from the arguments, with 0 when absent, and written back by saveState; nothing else in
     * the class reads it.
     */
    private int mArticlePositionType;
    /**
     * Article id from the arguments. When it is non-empty, onActivityCreated uses the id-keyed
     * loader, and updateScrollProgress passes it to makeFullyReadArticle.
     */
    private String mId;
    /**
     * Written only by setFragmentVisible. It gates sendStat, loadTaboola, updateScrollProgress and
     * both paywall scroll listeners, so a page that is built but is not the current one sends
     * nothing.
     */
    private boolean mIsFragmentVisible;
    /**
     * Null until setOnePlusXAudience delivers a result. loadOnePlusXAudience requests only while
     * it is null, so a received answer is kept for the life of the fragment; other code reads it
     * through getOnePlusXAudience.
     */
    private Map<String, String> mOnePlusXAudience;
    /**
     * Root category the article was opened from, -1 when the argument is missing. onCreateView
     * compares it with the flash categories, and onLoadFinished compares it with
     * GraphQLCategories.PREMIUM to blank every ad id. The refresh button needs it above 0, and
     * simpleShare resolves it to a category name for stats.
     */
    private long mOriginalCategory;
    /**
     * Slot of this page in the host. It sets getLoaderId, and onLoadFinished marks the page
     * visible when ArticleActivity.getCurrentPosition equals it.
     */
    private int mPosition;
    /**
     * Main vertical scroller, set in onCreateView and nulled in onDestroyView, so
     * updateScrollProgress stops once the view is gone.
     */
    private NestedScrollView mScrollView;
    /**
     * Ad bloc id handed to the image viewers. It is recomputed on every bind and is empty when
     * diaporama ads are off or the article came from the PREMIUM category.
     */
    private String mSmartDiaporamaId;
    /**
     * Web URL from the arguments. It keys the loader and the background download when mId is
     * empty, and the open-in-web-view button uses it.
     */
    private String mUrl;

    /**
     * Allows the article view stat 9003 once per visible period: sendStat clears it, and onStart
     * and setFragmentVisible(false) set it again.
     */
    private boolean mCanSendStat;

    /**
     * Thumbnail width in pixels requested from Taboola; setDimensionsData recomputes it on start
     * and on every configuration change.
     */
    private int mTaboolaImageWidth;

    /**
     * Marker view near the end of the article. Its top serves as the full page height in
     * updateScrollProgress, and seeing any part of it on screen counts the article as fully read.
     */
    private View mBottomOfArticle;

    /**
     * Maps a summary header text to the view to scroll to. putSummaryHeader registers real
     * targets, proceedWithSummary fills any header still missing with the restricted layout, and
     * onLoadFinished clears the map for each new article. Identical headers share one entry.
     */
    private Map<String, View> mSummaryClickable = new HashMap<>();


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    Handler mRecipeTimerHandler = new Handler();
    /**
     * One-second tick for the recipe countdown bar. While time remains it redraws the bar and
     * reposts itself. Once the timer reaches zero it stops reposting, offers an extension and
     * hides the bar. onStop removes it and possiblyStartRecipeTimer starts it again.
     */
    Runnable mRecipeTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the view is destroyed nothing is drawn or reposted, so the loop ends quietly.
            if (getView() != null) {
                setRecipeCounter();
                // Reposting only while time remains makes this the single exit point of the
                // countdown loop.
                if (mRecipeTimer != null && mRecipeTimer.getRemainingTime() > 0) {
                    mRecipeTimerHandler.postDelayed(this, 1000);
                } else {
                    // Runs only when a timer existed; possiblyAllowForUserToIncreaseTimer also
                    // nulls mRecipeTimer and clears the stored copy.
                    if (mRecipeTimer != null) {
                        possiblyAllowForUserToIncreaseTimer();
                    }
                    // Checked again because the dialog work above runs first; the bar is hidden
                    // whether or not a timer existed.
                    if (getView() != null) {
                        getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.GONE);
                    }

                }
            }
        }
    };


    private boolean mAutoWebViewWasOpened = false;
    /**
     * Additional Recommendations which could be added
     * to the article list
     */
    private List<TaboolaItem> mTaboolaItems = null;
    /**
     * Cross links placed after the first paragraph, filled from the GraphQL response. While either
     * list has entries, proceedWithCrossLinkCall redraws from the lists without another request.
     */
    private List<CrossLink> mCrossLinks = new ArrayList<>();
    /**
     * Cross links for the end of the recommended content; addBottomCrossLinks merges them into the
     * article's recommended links.
     */
    private List<CrossLink> mBottomCrossLinks = new ArrayList<>();

    /**
     * Cached suggestion for magazine articles; null means proceedWithSuggestedArticlesCall still
     * has to request it.
     */
    private SuggestedResource mSuggestedMagazineArticle = null;


    /**
     * Set before the Taboola request is sent, so later loadTaboola calls only redraw mTaboolaItems
     * instead of fetching again.
     */
    private boolean mTaboolaWasCalled = false;
    /**
     * Set and read only through the public accessors at the end of the class, so other code can
     * track whether the ingredients were copied.
     */
    private boolean mWasRecipeIngredientsCopied = false;
    /**
     * Same pattern, for whether the ingredient list was expanded.
     */
    private boolean mWasRecipeIngredientsExpanded = false;
    /**
     * Becomes true once the end of the article is seen; from then on updateScrollProgress skips
     * the bottom-bar toggling and the milestone stats. setFragmentVisible(true) resets it, but the
     * mScrollProgress flags are not reset.
     */
    private boolean mBottomStatWasSent = false;

    /**
     * Step label of the timer being set up. showRecipeTimerDialog stores it, and addRecipeTimer
     * copies it into the new RecipeTimer and its stat.
     */
    private String mRecipeStepTimer = null;

    /**
     * Running or just-finished recipe timer of this article, either restored from preferences in
     * proceedWithRecipe or created by addRecipeTimer; null when there is none.
     */
    private RecipeTimer mRecipeTimer = null;

    /**
     * Owns native ad lifetimes: resumed in onStart, paused in onStop, destroyed in onDestroyView,
     * and handed to other code by getNativeAdHandler.
     */
    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    /**
     * Limits the paywall display stat 14009 to one send; cleared in onStart and when the page
     * becomes hidden.
     */
    private boolean mRestrictionBlockStatWasSend = false;

    /**
     * Drives the half-price offer countdown and follows the same looper rule as
     * mRecipeTimerHandler.
     */
    Handler mTimerHandler = new Handler();

    /**
     * Refreshes the countdown text every second while the view exists and stops reposting once it
     * is gone. possiblyStartHalfSubscriptionFragment starts it and onStop removes it.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                setCountDown();
                mTimerHandler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * One flag per milestone: indexes 0, 1 and 2 stand for 25, 50 and 75 percent of the scrollable
     * height. Each flag flips once per fragment instance.
     */
    private boolean[] mScrollProgress = new boolean[3];

    /**
     * Single listener instance shared by onViewCreated and processRecommendedArticles, so
     * re-binding installs the same handler.
     */
    private View.OnClickListener mOnRecommendationClickListener;

    /**
     * Builds the recommendation listener once; it routes every recommendation tap to
     * onTagLinkClicked.
     */
    public ArticleFragment() {
        mOnRecommendationClickListener = view -> onTagLinkClicked(view);
    }


    /**
     * Appends bottom cross links to the article's recommended links, skipping any whose title and
     * URL both match an existing link. Example: 3 recommended links and 2 bottom links, one of
     * them already present, grow the list to 4 and the list view is rebuilt. When nothing is
     * added, nothing is redrawn.
     */
    private void addBottomCrossLinks() {
        if (mArticle != null && mBottomCrossLinks.size() > 0) {
            // Creates the list when the article has none, so the merge has a list to add to.
            if (mArticle.getRecommendedArticles() == null) {
                mArticle.setRecommendedArticles(new ArrayList<Link>());
            }
            int prevSize = mArticle.getRecommendedArticles().size();

            for (CrossLink link : mBottomCrossLinks) {
                boolean founded = false;
                for (Link int_link : mArticle.getRecommendedArticles()) {
                    // Existing links need a non-null title and URL, because equals is called on
                    // them; a match needs both fields equal.
                    if (int_link.getTitle().equals(link.getTitle()) && int_link.getUrl().equals(link.getUrl())) {
                        founded = true;
                        break;
                    }
                }
                if (!founded) {
                    mArticle.getRecommendedArticles().add(link.getLink());
                }
            }

            // A size change is the signal that at least one link was added.
            if (prevSize != mArticle.getRecommendedArticles().size()) {
                processRecommendedArticles();
            }
        }
    }

    /**
     * True only when CommonsBase.IS_NEMO_BUILD is set, the user can read the article in full, the
     * configured widget value is 0 or more, the configured current election equals
     * CommonsBase.CURRENT_ELECTION, and the main section id equals the fixed literal on the next
     * line.
     */
    private boolean canShowElectionWidget() {
        if (mArticle != null) {
            // Paywalled means premium content that UtilsBase.canShowRestrictedContent() does not
            // unlock for this user. The same test recurs in the restriction block,
            // processArticleType and setToolbar.
            boolean isPaywall = mArticle.isPremium() && !UtilsBase.canShowRestrictedContent();
            if (CommonsBase.IS_NEMO_BUILD && !isPaywall && CommonsBase.sConfiguration.getElectionsWidgetSubscribe() >= 0 && mArticle.getMainSection() != null) {
                return CommonsBase.CURRENT_ELECTION.equals(CommonsBase.sConfiguration.getCurrentElections())
                        && "bGVmaWdhcm8uZnJfXzM4MDAxX19TZWN0aW9u".equals(mArticle.getMainSection().getId());
            }
        }
        return false;
    }

    /**
     * Turns the timer dialog fields into a running RecipeTimer. Empty or non-digit fields count as
     * 0; if both are 0 nothing happens, and returning false keeps the dialog open. Otherwise the
     * timer is stored as JSON, the countdown starts, an exact alarm is set for the end time, and
     * returning true lets onClick close the dialog.
     */
    private boolean addRecipeTimer() {
        FragmentActivity activity = getActivity();
        if (activity != null && getView() != null && mArticle != null) {
            String minutesText = ((EditText) getView().findViewById(R.id.recipe_set_timer_minutes)).getText().toString();
            String hoursText = ((EditText) getView().findViewById(R.id.recipe_set_timer_hours)).getText().toString();

            int minutes = 0;
            // isDigitsOnly rejects signs and spaces, so only plain non-negative numbers reach
            // parseInt. The text watchers in onCreateView already cap hours at 99 and minutes at
            // 59.
            if (!TextUtils.isEmpty(minutesText) && TextUtils.isDigitsOnly(minutesText)) {
                minutes = Integer.parseInt(minutesText);
            }
            int hours = 0;
            if (!TextUtils.isEmpty(hoursText) && TextUtils.isDigitsOnly(hoursText)) {
                hours = Integer.parseInt(hoursText);
            }

            // A timer is created only for a positive total duration.
            if (minutes > 0 || hours > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("recipe_name", mArticle.getShareTitle());
                params.put("recipe_step_name", mRecipeStepTimer);
                // Stat 22008 records the recipe and the step being timed.
                StatsManager.handleStat(getActivity(), 22008, params);

                // Example: 1 hour and 30 minutes give 3600 + 1800 = 5400 seconds, so the end time
                // is now plus 5,400,000 ms.
                int durationSeconds = (int) (TimeUnit.MINUTES.toSeconds(minutes) + TimeUnit.HOURS.toSeconds(hours));
                mRecipeTimer = new RecipeTimer(mArticle.getId(), mArticle.getShareTitle(), mRecipeStepTimer, mArticle.getUrl(),
                        System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(durationSeconds), durationSeconds);
                // Stored under a single preferences key, so a new timer replaces any earlier one
                // from this or any other recipe. checkIfCanSetRecipeTimer reads the same key.
                getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                        .putString("com.lefigaro.recipe.settings.recipe_timer", CommonsLowerBase.sGson.toJson(mRecipeTimer)).apply();
                // Draws the bar at once and posts the first tick; an earlier pending tick is
                // removed first, so ticks do not stack.
                possiblyStartRecipeTimer();

                // schedule the alarm fired when the timer ends
                Intent intent = new Intent(getActivity(), RecipeBackgroundUpdateReceiver.class);
                intent.putExtra(Intent.EXTRA_TEXT, 1);
                intent.putExtra("article_id", mArticle.getId());
                // The request code comes from the article id hash with its sign dropped, so the
                // same article always gives the same PendingIntent. The cancel below then removes
                // an earlier alarm for it, and FLAG_UPDATE_CURRENT refreshes its extras.
                int requestCode = mArticle.getId().hashCode();
                if (requestCode < 0) {
                    requestCode = requestCode * -1;
                }
                // Android 12 and later require an explicit mutability flag on every PendingIntent;
                // FLAG_IMMUTABLE meets that.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // RTC_WAKEUP uses wall-clock milliseconds, which matches an end time built from
                // System.currentTimeMillis, and it wakes the device when it fires.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, mRecipeTimer.getEndTime(), pendingIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the Firebase App Indexing view action from the article URL and its title with HTML
     * markup removed. It returns null when either is empty, and startIndexing and stopIndexing
     * then skip the call.
     */
    private Action getAction() {
        if (mArticle != null && !TextUtils.isEmpty(mArticle.getTitle()) && !TextUtils.isEmpty(mArticle.getUrl())) {
            return new Action.Builder("ViewAction")
                    .setObject(Html.fromHtml(mArticle.getTitle()).toString(), mArticle.getUrl()).build();
        }
        return null;
    }


    /**
     * Syncs the two author subscribe controls. With isRestore true, the state is read from the
     * saved-authors preferences and nothing else happens. With false, the state flips relative to
     * the switch, is saved, reported as stat 9005, confirmed in a snackbar and mirrored as a push
     * subscription. location names the control that was tapped.
     */
    private void handleAuthor(boolean isRestore, String location) {
        if (getView() != null) {
            Author author = null;

            if (mArticle != null && mArticle.getAuthor() != null) {
                author = mArticle.getAuthor();
            }

            if (author != null && ArticleDetailsCommons.SHOW_SUBSCRIBE_AUTHOR) {

                String authorId = author.getId();

                boolean authorChecked = false;

                // Restore path, used by onLoadFinished with an empty location: the state is
                // whether the author id is a key in the preferences.
                if (isRestore) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.lefigaro.recipe.author_save_new", Context.MODE_PRIVATE);
                    authorChecked = preferences.contains(authorId);
                } else {
                    // Toggle path: the switch holds the current state, so the new state is its
                    // negation.
                    authorChecked = !((Switch) getView().findViewById(R.id.article_more_author_switch)).isChecked();
                }

                getView().findViewById(R.id.author_subscribe_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.article_more_author_layout).setVisibility(View.VISIBLE);

                ((Switch) getView().findViewById(R.id.article_more_author_switch)).setChecked(authorChecked);
                // The selected state drives the look of the clickable, the layout, the icon and
                // the label, so all four change together with the switch.
                getView().findViewById(R.id.author_subscribe_clickable).setSelected(authorChecked);
                getView().findViewById(R.id.author_subscribe_layout).setSelected(authorChecked);
                getView().findViewById(R.id.author_subscribe_gfx).setSelected(authorChecked);
                getView().findViewById(R.id.author_subscribe_gfx).requestLayout();
                getView().findViewById(R.id.author_subscribe_text).setSelected(authorChecked);

                if (authorChecked) {
                    ((TextView) getView().findViewById(R.id.author_subscribe_text)).setText(R.string.author_button_remove);
                    ((TextView) getView().findViewById(R.id.article_more_author_text)).setText(R.string.author_button_remove);
                } else {
                    ((TextView) getView().findViewById(R.id.author_subscribe_text)).setText(R.string.author_button_add);
                    ((TextView) getView().findViewById(R.id.article_more_author_text)).setText(R.string.author_button_add);
                }

                // Only a user toggle writes preferences and push subscriptions; a restore only
                // redraws.
                if (!isRestore) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("author_name", author.getName());
                    params.put("is_subsribe", authorChecked);
                    params.put("location", location);
                    StatsManager.handleStat(getActivity(), 9005, params);

                    SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.author_save_new", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    if (authorChecked) {
                        // commit writes synchronously, so the saved-authors set is up to date
                        // before the push subscription call below.
                        edit.putString(authorId, author.getName()).commit();
                        showSnackMessage(getString(R.string.authour_added_info, author.getName()));
                    } else {
                        edit.remove(authorId).commit();
                        showSnackMessage(getString(R.string.authour_removed_info, author.getName()));
                    }

                    // The push topic is the authors prefix plus the author id; the boolean
                    // subscribes or unsubscribes.
                    BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_AUTHORS + authorId, authorChecked);
                }
            } else {
                // Both author controls are hidden when there is no author or when author
                // subscriptions are off in ArticleDetailsCommons.
                getView().findViewById(R.id.author_subscribe_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.article_more_author_layout).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Same flow as handleAuthor for the recipe chef, using the chef preferences, stat 22001 and
     * the chefs push prefix. It needs both a chef name and a chef id; otherwise both chef controls
     * are hidden.
     */
    private void handleChef(boolean isRestore, String location) {
        if (getView() != null) {
            String chefName = null;
            String chefId = null;
            if (mArticle != null && mArticle.getRecipe() != null) {
                chefName = mArticle.getRecipe().getChef();
                chefId = mArticle.getRecipe().getChefId();
            }

            if (ArticleDetailsCommons.SHOW_SUBSCRIBE_CHEF && !TextUtils.isEmpty(chefName) && !TextUtils.isEmpty(chefId)) {
                boolean chefChecked;

                // Restore reads whether the chef id is saved; a toggle negates the switch.
                if (isRestore) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE);
                    chefChecked = preferences.contains(chefId);
                } else {
                    chefChecked = !((Switch) getView().findViewById(R.id.article_more_chef_switch)).isChecked();
                }

                getView().findViewById(R.id.chef_subscribe_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.article_more_chef_layout).setVisibility(View.VISIBLE);


                ((Switch) getView().findViewById(R.id.article_more_chef_switch)).setChecked(chefChecked);
                getView().findViewById(R.id.chef_subscribe_clickable).setSelected(chefChecked);
                getView().findViewById(R.id.chef_subscribe_layout).setSelected(chefChecked);
                getView().findViewById(R.id.chef_subscribe_gfx).setSelected(chefChecked);
                getView().findViewById(R.id.chef_subscribe_gfx).requestLayout();
                getView().findViewById(R.id.chef_subscribe_text).setSelected(chefChecked);

                if (chefChecked) {
                    ((TextView) getView().findViewById(R.id.chef_subscribe_text)).setText(R.string.chef_button_remove);
                    ((TextView) getView().findViewById(R.id.article_more_chef_text)).setText(R.string.chef_more_remove);
                } else {
                    ((TextView) getView().findViewById(R.id.chef_subscribe_text)).setText(R.string.chef_button_add);
                    ((TextView) getView().findViewById(R.id.article_more_chef_text)).setText(R.string.chef_more_add);
                }

                if (!isRestore) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("chef_name", chefName);
                    params.put("is_subsribe", chefChecked);
                    params.put("location", location);
                    StatsManager.handleStat(getActivity(), 22001, params);

                    SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();

                    if (chefChecked) {
                        // Saved entries map the chef id to the chef name.
                        edit.putString(chefId, chefName).commit();
                        showSnackMessage(getString(R.string.chef_added_info, chefName));
                    } else {
                        edit.remove(chefId).commit();
                        showSnackMessage(getString(R.string.chef_removed_info, chefName));
                    }

                    BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_CHEFS + chefId, chefChecked);
                }
            } else {
                getView().findViewById(R.id.chef_subscribe_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.article_more_chef_layout).setVisibility(View.GONE);
            }
        }

    }

    /**
     * UtilsBase.isTodayDate picks the time-only pattern for today and the full date otherwise, so
     * an article from today shows only its time.
     */
    private String getFormattedDate(long time) {
        if (UtilsBase.isTodayDate(time)) {
            return BASIC_FORMAT.format(new Date(time));
        } else {
            return FULL_FORMAT.format(new Date(time));
        }
    }

    // Loader id derived from the article url, offset by the base id 4000
    private int getUrlLoaderId() {
        // An empty URL gives the base id 4000, the same value getLoaderId returns for position -1;
        // onCreateLoader tests getLoaderId first.
        if (!TextUtils.isEmpty(mUrl)) {
            int hash = mUrl.hashCode();
            // A negative hash code is shifted up by Integer.MAX_VALUE before the base is added.
            if (hash < 0) {
                hash += Integer.MAX_VALUE;
            }
            return 4000 + hash;
        }

        return 4000;
    }


    /**
     * Closes the overflow panel that article_new_more opens; taps on its dimmed background and on
     * its close button both land here.
     */
    private void closeMore() {
        if (getView() != null && getActivity() != null) {
            getView().findViewById(R.id.article_more_background).setVisibility(View.GONE);
        }
    }

    /**
     * Creates a recipe collection named after the text field and saves the recipe into it. An
     * empty name does nothing, and a name that is already saved shows a toast and leaves the panel
     * open. Otherwise stat 22012 is sent, the favourite is stored with the new name, and both
     * recipe panels close.
     */
    private void addRecipeCollection() {
        if (getView() != null && getActivity() != null) {
            String newCollection = ((EditText) getView().findViewById(R.id.create_collection_edit_text)).getText().toString();
            if (!TextUtils.isEmpty(newCollection)) {

                if (ArticleDirectDatabase.getSavedCategory(getActivity(), newCollection) != null) {
                    Toast.makeText(getActivity(), getString(R.string.recipe_add_collection_exists, newCollection), Toast.LENGTH_LONG).show();
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("booklet_name", newCollection);
                    params.put("location", "receipePage");
                    StatsManager.handleStat(getActivity(), 22012, params);

                    // handleRead flips the favourite state. The panels that lead here open only
                    // for an unsaved recipe, so the flip adds it, with the collection name as its
                    // category.
                    handleRead("tabbar", newCollection);

                    hideCreateNewRecipeCollection();
                    hideRecipeSaveToCategory();
                }
            }
        }
    }

    /**
     * Moves the article font size one step forward and wraps at the end of the size list. Example:
     * with four sizes and index 3, the new index is (3 + 1) % 4 = 0. Automatic sizing is turned
     * off, stat 111 reports the chosen label, and observers of the article content URI are
     * notified.
     */
    private void changeFont() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
            int newSize = (UtilsBase.getFontSizeIndex(getActivity()) + 1) % getResources().getStringArray(R.array.article_more_font).length;
            prefs.edit().putInt("com.lefigaro.recipe.settings.new_size", newSize).putBoolean("com.lefigaro.recipe.settings.auto_font_size", false).commit();
            Map<String, Object> params = new HashMap<>();
            params.put("value", getResources().getStringArray(R.array.article_more_font)[newSize]);
            params.put("location", "article");
            StatsManager.handleStat(getActivity(), 111, params);
            // notifyChange with a null observer reaches every observer of the article content URI,
            // so loaders watching it can reload.
            getActivity().getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
        }
    }


    /**
     * Flips night mode relative to the current resources: it stores 0 when the night resource flag
     * is set and 2 otherwise. Stat 115 then reports the matching label, and UtilsBase.setNightMode
     * applies the stored value.
     */
    private void changeNight() {
        if (getActivity() != null) {
            int nightMode = getResources().getBoolean(R.bool.is_night) ? 0 : 2;
            getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                    .putInt("com.lefigaro.recipe.settings.night_mode", nightMode).commit();
            Map<String, Object> params = new HashMap<>();
            params.put("value", nightMode == 0 ? "Jamais" : "Tout le temps");
            params.put("location", "article");
            StatsManager.handleStat(getActivity(), 115, params);

            UtilsBase.setNightMode(getActivity());
        }
    }

    /**
     * Only an application implementing LeFenbelixApplicationInterface can bind the widget;
     * otherwise the layout is left untouched. When canShowElectionWidget is false, the layout is
     * hidden.
     */
    private void handleElectionWidget() {
        if (getView() != null && getActivity() != null &&
            getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {

            ViewGroup configurationView = (ViewGroup) getView().findViewById(R.id.election_widget_layout);

            if (canShowElectionWidget()) {
                LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplication();
                application.bindElectionViewInArticle(configurationView);
            } else {
                configurationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves or removes the favourite through ArticleActivity, so the host must be that activity.
     * With saved categories on, a recipe falls back to its own category and passes its main image
     * URL; with them off, the category is dropped. Stat 9009 records the change and the location
     * of the control.
     */
    private void handleFavourite(boolean addToFavourite, String locationInArticle, String category) {
        if (mArticle != null && !TextUtils.isEmpty(mArticle.getId()) && !TextUtils.isEmpty(mArticle.getTitle())) {
            String imageUrlForCompose = null;
            if (ArticleCommons.SAVED_CATEGORIES_ENABLED) {
                // With saved categories on, articles other than recipes keep the category as
                // passed and send no image.
                if (mArticle.getType() == ArticleType.RECIPE && mArticle.getRecipe() != null) {
                    if (TextUtils.isEmpty(category)) {
                        category = mArticle.getRecipe().getCategory();
                    }
                    if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getImage() != null) {
                        imageUrlForCompose = mArticle.getMainMedia().getImage().getUrl();
                    }
                    if (addToFavourite) {
                        // The rate-me flow starts only when something is added; with saved
                        // categories on, only for recipes.
                        UtilsBase.possiblyLaunchRateMeFlow(getActivity());
                    }
                }
            } else {
                if (addToFavourite) {
                    UtilsBase.possiblyLaunchRateMeFlow(getActivity());
                }
                category = null;
            }
            if (addToFavourite) {
                //Adding rate me kind of simple logic based
                UtilsBase.setRateMeMinimumRequirement(getActivity());
            }
            ((ArticleActivity) getActivity()).handleFavourite(addToFavourite, mArticle.getId(), category, imageUrlForCompose);
            HashMap<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("article", mArticle);
            attributes.put("is_subsribe", addToFavourite);
            attributes.put("location", locationInArticle);
            StatsManager.handleStat(getActivity(), 9009, attributes);
        }
    }

    /**
     * Toggles a hot-tag push subscription from a checkbox row. The new state is the opposite of
     * the background's selected state. It is saved as topic name to tag name, mirrored as a push
     * topic, confirmed in a snackbar, and reported twice: as tag stat 9004 and as subscription
     * stat 14 with the full topic.
     */
    private void handleHotTagClick(final View v, final Tag tag) {
        if (UtilsBase.areSystemNotificationEnabled(requireContext())) {
            // Background, mark and name share one selected state, so the row reads as a single
            // control.
            boolean headlineSubscribed = !v.findViewById(R.id.checkbox_background).isSelected();
            v.findViewById(R.id.checkbox_background).setSelected(headlineSubscribed);
            v.findViewById(R.id.mark).setSelected(headlineSubscribed);
            v.findViewById(R.id.name).setSelected(headlineSubscribed);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE);
            if (headlineSubscribed) {
                sharedPreferences.edit()
                        .putString(tag.getTopicName(), tag.getName()).commit();
            } else {
                sharedPreferences.edit().remove(tag.getTopicName()).commit();
            }
            BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_HOT_TAGS + tag.getTopicName(),
                    headlineSubscribed);
            String message;
            if (headlineSubscribed) {
                message = getString(R.string.hot_tag_added, tag.getName());
            } else {
                message = getString(R.string.hot_tag_removed, tag.getName());
            }
            showSnackMessage(message);

            // play stat
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("article", mArticle);
            attributes.put("tag", tag.getName());
            attributes.put("is_subsribe", headlineSubscribed);
            StatsManager.handleStat(getActivity(), 9004, attributes);

            Map<String, Object> attributes2 = new HashMap<>();
            attributes2.put("value", CommonsBase.GCM_PREFIX_HOT_TAGS +
                    tag.getTopicName());
            attributes2.put("is_subsribe", headlineSubscribed);
            StatsManager.handleStat(getActivity(), 14, attributes2);
        } else {
            // Notifications are off: the tag and its row are remembered and the other slots
            // cleared, then the in-app prompt or the system permission request appears.
            // notificationPermissionGranted replays the click.
            singleTagViewToProceed = v;
            singleTagToProceed = tag;
            chiefLocationToProceed = null;
            authorLocationToProceed = null;

            if (UtilsBase.shouldShowNotificationPopUp(getActivity())) {
                UtilsBase.showPushPopUp(getView());
            } else {
                UtilsBase.requestNotificationPermission(getActivity());
            }
        }
    }

    /**
     * Loads a media preview into imageView. Photos, slideshows and the in-house video type use the
     * media image, sized to the view. Brightcove fetches video metadata and uses its image.
     * YouTube and Dailymotion build a thumbnail URL from the id. UNDEFINED media, a null view or
     * no article leave the view as it is.
     */
    private void handleImageFromMedia(final ImageView imageView, Media media) {
        if (imageView != null && media != null && media.getType() != MediaType.UNDEFINED &&
            mArticle != null) {

            switch (media.getType()) {
                case VIDEO_FENBELIX:
                case SLIDE_SHOW:
                case PHOTO: {
                    Image image = media.getImage();
                    // When there is no main image, the first slideshow image is used instead. Only
                    // VIDEO_FENBELIX falls back to the placeholder, so a photo or slideshow without
                    // any image keeps whatever the view already shows.
                    if (image == null) {
                        if (media.getSlideShow() != null && media.getSlideShow().size() > 0 && media.getSlideShow().get(0) != null) {
                            image = media.getSlideShow().get(0).getImage();
                        }
                    }
                    if (image != null) {
                        Size previewSize = UtilsBase.getImageViewSize(imageView);
                        String imageUrl = UtilsBase.buildImageUrl(image.getUrl(),
                                previewSize.getWidth(), previewSize.getHeight(), false, false);
                        UtilsBase.setImage(imageView, imageUrl, true);
                    } else if (media.getType() == MediaType.VIDEO_FENBELIX) {
                        imageView.setImageResource(R.drawable.placeholder);
                    }
                }
                    break;
                case BRIGHTCOVE:
                    // Without a network nothing is requested, and the view keeps its current
                    // content.
                    if (UtilsBase.isNetworkAvailable(getActivity())) {
                        BrightcoveRestClient.getBrightcove()
                                .getVideo(MediaUtils.getPolicyKeyByMediaOrAccountId(
                                                getActivity(), media),
                                        media.getId(),
                                        media.getAccountId()).enqueue(new Callback<FenbelixVideo>() {
                                                @Override
                                                public void onResponse(Call<FenbelixVideo> call, Response<FenbelixVideo> response) {
                                                    // Retrofit gives a null body for unsuccessful
                                                    // responses, so a failed lookup leaves the image
                                                    // unchanged; onFailure does nothing either.
                                                    FenbelixVideo fenbelixVideo = response.body();
                                                    // getView is checked because the callback can arrive
                                                    // after the view has been destroyed.
                                                    if (fenbelixVideo != null && getView() != null) {
                                                        UtilsBase.setImage(imageView, fenbelixVideo.getImage(), true);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<FenbelixVideo> call, Throwable t) {

                                                }
                                            });
                    }
                    break;
                case DAILYMOTION:
                case YOUTUBE:
                    // The thumbnail URL comes from the preview views' static builders and uses
                    // only the video id; an empty result falls back to the placeholder.
                    String imageUrl;
                    if (media.getType() == MediaType.YOUTUBE) {
                        imageUrl = YouTubePreView.buildVideoUrl(media.getId());
                    } else {
                        imageUrl = DailyMotionPreView.buildVideoUrl(media.getId());
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        UtilsBase.setImage(imageView, imageUrl, true);
                    } else {
                        imageView.setImageResource(R.drawable.placeholder);
                    }
                    break;
            }
        }
    }

    /**
     * Toggles the favourite button and saves the change. The button's selected state is the
     * current value, so the new value is its negation. A snackbar then shows the add message
     * (index 0 of FAVOURITES_POP_UP_BODY) or the remove message (index 1) with the share title.
     */
    private void handleRead(String locationInArticle, String category) {
        if (getView() != null && mArticle != null) {
            boolean addToFavourite = !getView().findViewById(R.id.article_new_favourite).isSelected();

            getView().findViewById(R.id.article_new_favourite).setSelected(addToFavourite);
            handleFavourite(addToFavourite, locationInArticle, category);
            String message = getString(ArticleDetailsCommons.FAVOURITES_POP_UP_BODY[addToFavourite ? 0 : 1],
                    mArticle.getShareTitle());
            showSnackMessage(message);
        }
    }

    /**
     * Adds one hot-tag checkbox row, pre-selected when the tag's topic name is already saved. Its
     * clickable part passes the whole row to handleHotTagClick, so all three parts can be updated.
     */
    private void handleSingleHotTag(LayoutInflater inflater, ViewGroup viewGroup, final Tag tag) {
        // Inflated without a parent, so the row takes the container's default layout params when
        // it is added below.
        final View v  = inflater.inflate(R.layout.view_notification_checker, null);
        boolean checked = getActivity().getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE).contains(tag.getTopicName());
        v.findViewById(R.id.checkbox_background).setSelected(checked);
        v.findViewById(R.id.mark).setSelected(checked);
        v.findViewById(R.id.name).setSelected(checked);
        ((TextView) v.findViewById(R.id.name)).setText(tag.getName());
        v.findViewById(R.id.checkbox_clickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleHotTagClick(v, tag);
            }
        });
        viewGroup.addView(v);
    }

    /**
     * Forwards a lifecycle code to the web views inside the dynamic content: 1 from onStart, 2
     * from onStop, and 3 from onDestroyView and before the body is rebuilt.
     */
    private void handleWebViewLifecycle(int state) {
        if (getView() != null) {
            UtilsBase.handleWebviewLifecycle((ViewGroup)getView().findViewById(R.id.container_dynamic_content), state);
        }
    }

    private void hideCreateNewRecipeCollection() {
        if (getView() != null) {
            getView().findViewById(R.id.recipe_create_collection_layout).setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * The edit text's window token identifies the window whose keyboard is closed. HIDE_NOT_ALWAYS
     * leaves open a keyboard that was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView()
                            .findViewById(R.id.create_collection_edit_text).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the category picker; its dimmed layout and its close button both route here through
     * onClick.
     */
    private void hideRecipeSaveToCategory() {
        if (getView() != null) {
            View fav = getView().findViewById(R.id.recipe_bookmark_layout);
            fav.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the timer setup panel and its keyboard; reached from cancel and after a successful
     * addRecipeTimer.
     */
    private void hideRecipeTimerDialog() {
        if (getView() != null) {
            getView().findViewById(R.id.recipe_set_timer_layout).setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Handles a tap on a recommendation; the clicked view's tag must hold the Link. It sends stat
     * 90015 with the article and the plain-text link title, then asks the application to open
     * activity code 17 with the link URL. The application context must implement
     * LeFenbelixApplicationInterface.
     */
    private void onTagLinkClicked(View v) {
        final Link link = (Link) v.getTag();
        if (mArticle != null && getActivity() != null
                && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> statsAttributes = new HashMap<>();
            statsAttributes.put("article_title", mArticle.getShareTitle());
            statsAttributes.put("graphql_id", mArticle.getId());
            // Link title may contain HTML
            statsAttributes.put("value", Html.fromHtml(link.getTitle()).toString());
            StatsManager.handleStat(getActivity(), 90015, statsAttributes);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("url", link.getUrl());
            LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplicationContext();
            application.openActivity(getActivity(), 17, attributes);
        }
    }

    /**
     * Runs when the user confirms cancelling the timer. It records stat 22009 with the recipe and
     * step, hides the countdown bar, drops the timer and clears its stored copy.
     */
    private void onRecipeTimerResetConfirmed(DialogInterface dialog, int which) {
        if (mRecipeTimer != null) {
            Map<String, Object> timerAttributes = new HashMap<String, Object>();
            timerAttributes.put("recipe_name", mRecipeTimer.getTitle());
            timerAttributes.put("recipe_step_name", mRecipeTimer.getStep());
            StatsManager.handleStat(getActivity(), 22009, timerAttributes);
        }
        getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.GONE);
        mRecipeTimer = null;
        if (getActivity() != null) {
            getActivity()
                    .getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.lefigaro.recipe.settings.recipe_timer", null)
                    .apply();
        }
    }

    /**
     * Runs on every scroll of the main scroller while the page is visible. It sets the reading
     * progress bar in thousandths and toggles the bottom bar for magazine layouts. It sends each
     * 25, 50 and 75 percent milestone once. The first time the bottom marker is seen, it sends
     * stat 9002, marks the article fully read and tells the host if the article is a favourite.
     */
    private void updateScrollProgress() {
        if (mScrollView != null && mBottomOfArticle != null &&
            mArticle != null && mIsFragmentVisible) {

            Rect hitRect = new Rect();
            mScrollView.getHitRect(hitRect);

            // The page height is the bottom marker's top inside the scroll content; the scrollable
            // distance is that height minus the screen height.
            int screenHeight = UtilsBase.getScreenHeight(getActivity());
            int totalScrollY = mScrollView.getScrollY();
            int totalPageHeight = mBottomOfArticle.getTop();

            int totalArticleHeight = totalPageHeight - screenHeight;

            // Example: page height 5000, screen 2000 and 1500 scrolled give 1500 * 1000 / 3000 =
            // 500, half the bar. Values outside 0 to 1000 are clamped below.
            int scrollProgress = totalScrollY * 1000 / totalArticleHeight;

            if (scrollProgress < 0) {
                scrollProgress = 0;
            } else if (scrollProgress > 1000) {
                scrollProgress = 1000;
            }

            ((ProgressBar)getView().findViewById(R.id.progress_article)).setProgress(scrollProgress);

            if (!mBottomStatWasSent) {
                // Magazine layouts, and every article in the special build, show the bottom bar
                // only after scrolling past one toolbar height and hide it again above that;
                // setToolbar shows it at once for the rest.
                if (mArticle.isMagazine() || ArticleCommons.SPECIAL_MADAME_CHANGES) {
                    if (totalScrollY > getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) &&
                            (getView().findViewById(R.id.view_article_bottom_bar).getVisibility() == View.GONE ||
                            getView().findViewById(R.id.view_article_bottom_bar).getVisibility() == View.INVISIBLE)) {
                        getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.VISIBLE);
                    } else if (totalScrollY < getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) &&
                        getView().findViewById(R.id.view_article_bottom_bar).getVisibility() == View.VISIBLE) {
                        getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.GONE);
                    }
                }

                // A flag stays set once its stat is sent, so each milestone fires at most once per
                // fragment instance.
                for (int progressStep = 0; progressStep < mScrollProgress.length; progressStep++) {
                    if (!mScrollProgress[progressStep]) {
                        // Compute 'percentage' of the scroll progress, currently supporting those values
                        int progress = 25 * (progressStep + 1);

                        // Example for 25 percent with page 5000 and screen 2000: the threshold is
                        // 5000 * 25 = 125000 and the left side is scrolled * 100 + 50000. The stat
                        // fires from 750 px of scrolling, which is 25 percent of the 3000 px
                        // scrollable height.
                        int scrollStartWithPercentage = totalPageHeight * progress;

                        // Each step is reported once, when the scrolled part of the scrollable
                        // height reaches its percentage
                        if (totalScrollY * 100 + screenHeight * progress >= scrollStartWithPercentage) {
                            mScrollProgress[progressStep] = true;
                            Map<String, Object> attributes = new HashMap<String, Object>();
                            attributes.put("article", mArticle);
                            attributes.put("value", progress);
                            StatsManager.handleStat(getActivity(), 90014, attributes);
                        }
                    }
                }



                // getLocalVisibleRect returns true when any part of the marker is on screen; it
                // overwrites hitRect, whose earlier value is no longer needed.
                if (mBottomOfArticle.getLocalVisibleRect(hitRect) && !mBottomStatWasSent) {
                    mBottomStatWasSent = true;
                    Map<String, Object> attributes = new HashMap<String, Object>();
                    attributes.put("article", mArticle);
                    StatsManager.handleStat(getActivity(), 9002, attributes);
                    // Marks the article fully read in the database; a favourite article also
                    // notifies ArticleActivity.
                    ArticleDatabaseService.makeFullyReadArticle(getActivity(), mId);
                    if (getView() != null && getView().findViewById(R.id.article_new_favourite).isSelected() &&
                        getActivity() != null && getActivity() instanceof ArticleActivity) {
                        ((ArticleActivity)getActivity()).favouriteArticleWasFullyRead();
                    }
                }
            }
        }
    }

    /**
     * Confirms a timer extension: stat 22010 with the recipe and step, then the timer dialog opens
     * pre-filled from the second argument, which carries the timer's set duration.
     */
    private void onIncreaseTimerConfirmed(String step, int id, DialogInterface dialog, int which) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("recipe_name", mArticle.getShareTitle());
        attributes.put("recipe_step_name", step);
        StatsManager.handleStat(getActivity(), 22010, attributes);
        showRecipeTimerDialog(step, id);
    }

    /**
     * Moves the selected dot of the cross-link carousel with the scroll position. The scroll range
     * is split into one step per gap between dots, and the position is rounded to the nearest
     * step. Example: content 1000 px, viewport 400 px and 4 dots give a range of 600 and a step of
     * 200; scrollX 250 gives (250 + 100) / 200 = 1, the second dot.
     */
    private static void updateCrossLinkSelection(HorizontalScrollView horizontalScrollView, ViewGroup indicatorContainer) {
        int offset = horizontalScrollView.getChildAt(0).getWidth() - horizontalScrollView.getWidth();
        // Nothing changes when the content fits or there is a single dot; this also keeps the step
        // division from dividing by zero.
        if (offset > 0 && indicatorContainer.getChildCount() > 1) {
            int scrollStep = offset / (indicatorContainer.getChildCount() - 1);
            int selectedIndex = (horizontalScrollView.getScrollX() + (scrollStep / 2)) / scrollStep;
            for (int index = 0; index < indicatorContainer.getChildCount(); index++) {
                indicatorContainer.getChildAt(index).setSelected(index == selectedIndex);
            }
        }
    }

    /**
     * Same stat 90015 and open-by-URL flow as a recommendation tap, here for a cross link.
     */
    private void onCrossLinkClicked(CrossLink link, View view) {
        if (getActivity() != null && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> statsAttributes = new HashMap<>();
            statsAttributes.put("article_title", mArticle.getShareTitle());
            statsAttributes.put("graphql_id", mArticle.getId());
            // Link title may contain HTML
            statsAttributes.put("value", Html.fromHtml(link.getTitle()).toString());
            StatsManager.handleStat(getActivity(), 90015, statsAttributes);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("url", link.getUrl());
            LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplicationContext();
            application.openActivity(getActivity(), 17, attributes);
        }
    }

    /**
     * Opens the suggested magazine article and reports stat 90017 with its title.
     */
    private void onSuggestedArticleClicked(View v) {
        if (getActivity() != null && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> statsAttributes = new HashMap<>();
            statsAttributes.put("article_title", mArticle.getShareTitle());
            statsAttributes.put("graphql_id", mArticle.getId());
            statsAttributes.put("value", mSuggestedMagazineArticle.getTitle());
            StatsManager.handleStat(getActivity(), 90017, statsAttributes);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("url", mSuggestedMagazineArticle.getUrl());
            LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplicationContext();
            application.openActivity(getActivity(), 17, attributes);
        }
    }

    /**
     * Scrolls so the header's target view sits in the vertical middle of the screen. Example:
     * target top at 2400 on screen, height 200, screen 2000: scroll by 2400 - (2000 - 200) / 2 =
     * 1500. Stat 90018 is sent first; a key with no target does nothing.
     */
    private void _lambda$proceedWithSummary$14(String key, View clickedView) {
        if (mSummaryClickable.get(key) != null && mScrollView != null && getActivity() != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 90018, extras);

            View target = mSummaryClickable.get(key);
            int[] coord = new int[2];
            target.getLocationOnScreen(coord);
            mScrollView.smoothScrollBy(0, coord[1] - (UtilsBase.getScreenHeight(getActivity()) - target.getHeight()) / 2);
        }
    }

    /**
     * Opens the article's topic page by URL through activity code 17 and reports stat 90016 with
     * the topic name.
     */
    private void _lambda$proceedWithThm$7(View v) {
        if (getActivity() != null && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article_title", mArticle.getShareTitle());
            extras.put("graphql_id", mArticle.getId());
            extras.put("value", mArticle.getTopicName());
            StatsManager.handleStat(getActivity(), 90016, extras);
            extras = new HashMap<>();
            extras.put("url", mArticle.getTopicUrl());
            ((LeFenbelixApplicationInterface) getActivity().getApplicationContext()).openActivity(getActivity(), 17, extras);
        }
    }

    /**
     * Plays the main video. Stat 4004 carries the article, the media id and, for a positive
     * duration, a formatted length. The player follows the media type; any other type only sends
     * the stat.
     */
    private void _lambda$processArticleType$15(View v) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("article", mArticle);
        extras.put("local_id", mArticle.getMainMedia().getId());
        if (mArticle.getMainMedia().getDuration() > 0) {
            extras.put("video_play_length", UtilsBase.getDurationString(mArticle.getMainMedia().getDuration()));
        }
        StatsManager.handleStat(getActivity(), 4004, extras);
        switch (mArticle.getMainMedia().getType()) {
            case VIDEO_FENBELIX: // VIDEO FENBELIX
                MediaActivityHelper.openVideoFenbelixActivity(getActivity(), mArticle.getMainMedia().getId(), false);
                break;
            case BRIGHTCOVE: // BRIGHTCOVE
                MediaActivityHelper.openBrightcoveActivity(getActivity(), mArticle.getMainMedia().getId(), mArticle.getMainMedia().getAccountId(), MediaUtils.getPolicyKeyByMediaOrAccountId(getActivity(), mArticle.getMainMedia()), false);
                break;
            case YOUTUBE: // YOUTUBE
                MediaActivityHelper.openYouTubeActivity(getActivity(), mArticle.getMainMedia().getId());
                break;
            case DAILYMOTION: // DAILYMOTION
                MediaActivityHelper.openDailymotionActivity(getActivity(), mArticle.getMainMedia().getId());
                break;
            default:
                break;
        }
    }

    /**
     * Login link of the simple-subscribe paywall: stat 43 with location article, then the login
     * web view.
     */
    private void _lambda$processRestrictionBlock$8(View v) {
        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("location", "article");
            StatsManager.handleStat(getActivity(), 43, extras);
            BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 5);
        }
    }

    /**
     * Subscribe button of the half-price paywall. Stat 14007 carries the churn offer when there is
     * one, else the special offer's promo id; then activity code 15 opens with location 1, the
     * title and the URL.
     */
    private void _lambda$processRestrictionBlock$11(View v) {
        if (getActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            if (UtilsBase.getChurnOffer() != null) {
                extras.put("churn_offer", UtilsBase.getChurnOffer());
            } else {
                FlashOfferSubscriptionItem specialOffer = CommonsBase.sSpecialSubscriptionOffer;
                if (specialOffer != null) {
                    extras.put("churn_offer", specialOffer.getPromoId());
                }
            }
            StatsManager.handleStat(getActivity(), 14007, extras);
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                extras = new HashMap<>();
                extras.put("location", 1);
                extras.put("article_title", mArticle.getTitle());
                extras.put("url", mArticle.getUrl());
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 15, extras);
            }
        }
    }

    /**
     * Login link of the half-price paywall; same flow as the other two login handlers.
     */
    private void _lambda$processRestrictionBlock$10(View v) {
        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("location", "article");
            StatsManager.handleStat(getActivity(), 43, extras);
            BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 5);
        }
    }

    /**
     * Create-account button of the standard paywall: stat 14002, then activity code 15 with
     * location 1.
     */
    private void _lambda$processRestrictionBlock$13(View v) {
        if (getActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 14002, extras);
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                extras = new HashMap<>();
                extras.put("location", 1);
                extras.put("article_title", mArticle.getTitle());
                extras.put("url", mArticle.getUrl());
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 15, extras);
            }
        }
    }

    /**
     * Login button of the standard paywall; same flow as the other login handlers.
     */
    private void _lambda$processRestrictionBlock$12(View v) {
        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("location", "article");
            StatsManager.handleStat(getActivity(), 43, extras);
            BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 5);
        }
    }

    /**
     * Create-account button of the simple-subscribe paywall; same flow as the standard one.
     */
    private void _lambda$processRestrictionBlock$9(View v) {
        if (getActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 14002, extras);
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                extras = new HashMap<>();
                extras.put("location", 1);
                extras.put("article_title", mArticle.getTitle());
                extras.put("url", mArticle.getUrl());
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 15, extras);
            }
        }
    }

    /**
     * Saves the recipe into the tapped collection, using its id as the category, then closes the
     * picker.
     */
    private void _lambda$showRecipeSaveToCategory$17(SavedCategory category, View fragmentRootView) {
        handleRead("tabbar", category.getId());
        hideRecipeSaveToCategory();
    }

    /**
     * Requests the audience once per fragment; the result comes back through setOnePlusXAudience,
     * since this fragment is passed as the listener.
     */
    private void loadOnePlusXAudience() {
        if (mOnePlusXAudience == null) {
            OnePlusXStats.INSTANCE.fetchAudience(mArticle.getUrl(), this);
        }
    }

    /**
     * Fetches sponsored recommendations once per fragment. It needs all of: page visible, network
     * up, body parts or a recipe or poll type, an article that allows sponsored widgets, Taboola
     * enabled in configuration, ad consent given and ads enabled. Later calls that pass these
     * checks only redraw the items already received.
     */
    private void loadTaboola() {
        if (mArticle != null && mIsFragmentVisible && (
                (mArticle.getParts() != null && mArticle.getParts().size() > 0)
                        || mArticle.getType() == ArticleType.RECIPE
                        || mArticle.getType() == ArticleType.POLL
        ) && getView() != null && UtilsBase.isNetworkAvailable(getActivity()) && CommonsBase.sConfiguration.isTaboolaEnable() && mArticle.canShowSponsoredWidget() && AdsUtils.canShowAdsBasedOnConsent() && CommonsBase.ADS_ENABLED) {
            if (!mTaboolaWasCalled) {
                mTaboolaWasCalled = true;
                TBPlacementRequest placementRequest = new TBPlacementRequest("Below Article App Feed Thumbnails X", TaboolaUtils.getDetailItemsRequested());
                // The thumbnail height keeps a 1.7 to 1 ratio: a width of 340 px asks for a height
                // of 200 px.
                placementRequest = placementRequest.setThumbnailSize(mTaboolaImageWidth, (int) (mTaboolaImageWidth / 1.7F)).setTargetType("mix");
                TBRecommendationsRequest request = new TBRecommendationsRequest(mArticle.getUrl(), "text");
                request.addPlacementRequest(placementRequest);
                TaboolaApi.getInstance().fetchRecommendations(request, this);
                // Taps on the attribution logo reach onClick, which hands them to
                // TaboolaApi.handleAttributionClick.
                getView().findViewById(R.id.taboola_logo).setOnClickListener(this);
            } else {
                proceedWithTaboolaRecommendationsSuccess();
            }
        }
    }

    /**
     * The argument keys here are the ones populateArguments reads and saveState writes, so all
     * three must stay in step.
     */
    public static ArticleFragment newInstance(String articleId, String webUrl, int articlePosition, int dispatchType, long rootCategoryId, int articlePositionType) {
        ArticleFragment f = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        args.putString("url", webUrl);
        args.putInt("position", articlePosition);
        args.putInt("articles_from", dispatchType);
        args.putLong("original_category", rootCategoryId);
        args.putInt("article_position_type", articlePositionType);
        f.setArguments(args);
        return f;
    }

    private void openTopic() {
        // It returns quietly without a view, without an article, or when the application does not
        // implement LeFenbelixApplicationInterface.
        if (getView() == null || mArticle == null || !(getActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
            return;
        }
        // Opens activity code 9 as a topic listing built from this article's URL and title, ranked
        // as news.
        Map<String, Object> extras = new HashMap<>();
        extras.put("category_id", GraphQLCategories.TOPIC);
        extras.put("url", mArticle.getUrl());
        extras.put("type_ranking", "NEWS");
        extras.put("label", mArticle.getTitle());
        ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 9, extras);
    }

    /**
     * Sets up a dialog asking the user if they want to increase the timer value for `mRecipeTimer`, as
     * long as it finished less than five minutes ago. If `mRecipeTimer` is null, does nothing.
     *
     */
    private void possiblyAllowForUserToIncreaseTimer() {
        if (mRecipeTimer != null && mRecipeTimer.getRemainingTime() <= 0) {
            // see if it actually ended, and not that the timer isn't running at all because the user just opened the article
            if (System.currentTimeMillis() - mRecipeTimer.getEndTime() < TimeUnit.MINUTES.toMillis(5)) {
                // show a dialog asking the user to increase the time, and setting the timer up to do so if they do
                String currentStep = mRecipeTimer.getStep();
                // Step and duration are copied into locals because the field is nulled below,
                // before the user can answer.
                int timeSetInMinutes = mRecipeTimer.getTimeSet();

                // Dismissal sits on the positive button with no action; the extension runs from
                // the negative button.
                new AlertDialog.Builder(getActivity(), R.style.DefaultDialogTheme)
                        .setTitle(R.string.recipe_preparation_timer_increase_header)
                        .setMessage(R.string.recipe_preparation_timer_increase_text)
                        .setPositiveButton(R.string.recipe_preparation_timer_increase_cancel, null)
                        .setNegativeButton(R.string.recipe_preparation_timer_increase_ok, (dialog, which) -> onIncreaseTimerConfirmed(currentStep, timeSetInMinutes, dialog, which))
                        .show();
            }

            // clear out any timer that has already finished
            mRecipeTimer = null;
            // The clearing runs whether or not the dialog appeared, so proceedWithRecipe will not
            // restore the finished timer again.
            if (getActivity() != null) {
                getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit().putString("com.lefigaro.recipe.settings.recipe_timer", null).apply();
            }
        }
    }

    /**
     * Restarts the one-second countdown of the half-price paywall. Any pending tick is removed
     * first, so calls from onStart and from every bind never stack. A new tick is posted only for
     * premium articles while the half-price offer is on.
     */
    private void possiblyStartHalfSubscriptionFragment() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mArticle != null &&
                mArticle.isPremium() &&
                UtilsBase.isHalfSubscriptionOfferEnable()) {
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
        }
    }

    /**
     * Restarts the recipe countdown only while time remains; the counter is drawn at once, so the
     * bar does not wait a second to appear.
     */
    private void possiblyStartRecipeTimer() {
        mRecipeTimerHandler.removeCallbacks(mRecipeTimerRunnable);

        if (mRecipeTimer != null && mRecipeTimer.getRemainingTime() > 0) {
            setRecipeCounter();
            mRecipeTimerHandler.postDelayed(mRecipeTimerRunnable, 1000);
        }
    }

    /**
     * Shows the comment button and the in-article comment entry when the article allows comments,
     * and hides both otherwise.
     */
    private void proceedWithComments() {
        if (getView() == null || mArticle == null) {
            return;
        }
        if (!mArticle.isCommentAllowed()) {
            getView().findViewById(R.id.article_new_comment).setVisibility(View.GONE);
            getView().findViewById(R.id.article_comment_button).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.article_new_comment).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.article_comment_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads cross links for articles that are not magazines. When neither list has entries,
     * GraphQL is queried with the article URL as the only variable; otherwise the cached lists are
     * drawn directly. It returns early without an article, a live activity, a view or the
     * placeholder in the layout, or when cross links are disabled.
     */
    private void proceedWithCrossLinkCall() {
        if (mArticle == null ||
                getActivity() == null ||
                getActivity().isDestroyed() ||
                getView() == null ||
                getView().findViewById(R.id.article_cross_link_placeholder) == null ||
                !ArticleCommons.IS_CROSS_LINK_ENABLED) {
            return;
        }
        if (mCrossLinks.size() <= 0 && mBottomCrossLinks.size() <= 0) {
            Call<CrossLinkResourceResponse> call =
                    GraphQLRestClient.getRestGraphQL().getCrossLink(String.format(
                            "{\n" +
                                    "\"url\": \"%s\"" +
                                    "}", mArticle.getUrl()));
            call.enqueue(new Callback<CrossLinkResourceResponse>() {
                @Override
                public void onResponse(Call<CrossLinkResourceResponse> call, Response<CrossLinkResourceResponse> response) {
                    // A null body, an empty list or a failed request leave both lists empty, so
                    // the next bind asks again.
                    if (response.body() != null) {
                        List<CrossLink> crossLinks = response.body().getCrossLinks();
                        if (crossLinks.size() > 0) {
                            // Both lists are cleared before filling, so a second response cannot
                            // duplicate entries; positions other than the two handled here are
                            // dropped.
                            mCrossLinks.clear();
                            mBottomCrossLinks.clear();
                            for (CrossLink crossLink : crossLinks) {
                                if (crossLink.getPosition() == CrossLinkPosition.AFTER_FIRST_PARAGRAPH) {
                                    mCrossLinks.add(crossLink);
                                } else if (crossLink.getPosition() == CrossLinkPosition.END_OF_RECOMMENDED_CONTENT) {
                                    mBottomCrossLinks.add(crossLink);
                                }
                            }
                            // The inline block is drawn first, then the bottom links are merged
                            // into the recommended list.
                            proceedWithCrossLinkView();
                            addBottomCrossLinks();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CrossLinkResourceResponse> call, Throwable t) {
                    Log.d("", "");
                }
            });
        } else {
            proceedWithCrossLinkView();
            addBottomCrossLinks();
        }
    }

	/**
	 * Draws up to five inline cross links into the placeholder. One link goes to the full-width
	 * single slot. Two or more go to a horizontal carousel with fixed-width cards and one dot per
	 * card, the first dot selected. The placeholder is emptied first, so rebinds do not stack
	 * blocks.
	 */
	private void proceedWithCrossLinkView() {
		if (mArticle != null && getActivity() != null && !getActivity().isDestroyed() && getView() != null && getView().findViewById(R.id.article_cross_link_placeholder) != null && mCrossLinks.size() > 0) {
			((ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder)).removeAllViews();
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewGroup crossLinkLayout = (ViewGroup) inflater.inflate(R.layout.view_article_cross_link_layout, (ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder), false);
			ViewGroup dotsLayout = crossLinkLayout.findViewById(R.id.article_cross_link_more_items_dots);
			ViewGroup crossLinkContainer;
			if (mCrossLinks.size() == 1) {
				crossLinkContainer = crossLinkLayout.findViewById(R.id.article_cross_link_single_item);
				crossLinkLayout.findViewById(R.id.article_cross_link_single_item).setVisibility(View.VISIBLE);
			} else {
				crossLinkContainer = crossLinkLayout.findViewById(R.id.article_cross_link_more_items);
				crossLinkLayout.findViewById(R.id.article_cross_link_more_items_layout).setVisibility(View.VISIBLE);
				final HorizontalScrollView scrollView = (HorizontalScrollView) crossLinkLayout.findViewById(R.id.article_cross_link_more_items_scroll);
				scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateCrossLinkSelection(scrollView, dotsLayout));
				// On tablets the dots are hidden when there are fewer than four links.
				if (CommonsBase.sIsTabletVersion && mCrossLinks.size() < 4) dotsLayout.setVisibility(View.GONE);
			}

			// Dots and cards are added in the same loop, so with more than five links only five
			// dots appear.
			for (int crossLinkIndex = 0; crossLinkIndex < 5 && crossLinkIndex < mCrossLinks.size(); crossLinkIndex++) {
				final CrossLink crossLink = mCrossLinks.get(crossLinkIndex);
				View crossLinkView = inflater.inflate(R.layout.view_article_cross_link_item, crossLinkLayout, false);
				if (mCrossLinks.size() > 1) {
					crossLinkView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.article_cross_link_item_width);
					View dotView = inflater.inflate(R.layout.view_article_cross_link_dot, dotsLayout, false);
					dotView.setSelected(crossLinkIndex == 0);
					dotsLayout.addView(dotView);
				}
				// Premium links get the premium glyph appended only while articles are restricted;
				// the title is then rendered as HTML.
				String title = crossLink.getTitle() + (crossLink.isPremium() && CommonsBase.sIsArticleRestricted ? CommonsBase.CHAR_FENBELIX_PREMIUM : "");
				((TextView) crossLinkView.findViewById(R.id.article_cross_link_title)).setText(Html.fromHtml(title));
				crossLinkView.findViewById(R.id.article_cross_link_clickable).setOnClickListener(v -> onCrossLinkClicked(crossLink, v));
				crossLinkContainer.addView(crossLinkView);
			}

			// A placeholder tagged cross_link_end in the layout gets extra bottom padding.
			if (getView().findViewById(R.id.article_cross_link_placeholder).getTag() != null && "cross_link_end".equals(getView().findViewById(R.id.article_cross_link_placeholder).getTag())) {
				crossLinkContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.activity_triple_margin));
			}

			((ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder)).addView(crossLinkLayout);
		}
	}

	/**
	 * Builds the hot-tag block for articles that are not recipes. Article tags are lower-cased and
	 * matched against every configured family's tags, and the matches are gathered, in family
	 * order, into one combined family. Up to four rows show, and a more button expands to all of
	 * them. If no tag matches, the section hides; with no families configured or no article tags,
	 * its visibility is left as it was.
	 */
	private void proceedWithHotTags() {
		if (getView() != null && mArticle != null && mArticle.getType() != ArticleType.RECIPE) {
			// mArticle.getTags() must be non-null here, since its size is read directly.
			if (ArticleCommons.sTagsFamily != null && ArticleCommons.sTagsFamily.size() > 0 && mArticle.getTags().size() > 0) {
				// prepare tag family for display
				List<String> tags = new ArrayList<>();
				for (String tag : mArticle.getTags()) if (!TextUtils.isEmpty(tag)) tags.add(tag.toLowerCase());
				TagFamily finalTagFamily = null;
				for (TagFamily family : ArticleCommons.sTagsFamily) {
					for (Tag tag : family.getTags()) {
						// Null tags and tags without a name are skipped; the match ignores case on
						// both sides.
						if (tag == null || TextUtils.isEmpty(tag.getName()) || tags.contains(tag.getName().toLowerCase()) == false) continue;
						if (finalTagFamily == null) finalTagFamily = new TagFamily();
						finalTagFamily.addTag(tag);
					}
				}

				if (finalTagFamily != null) {
					getView().findViewById(R.id.hot_tags_section).setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View familyTagView = getView().findViewById(R.id.hot_tags_layout);
					final RowLayout rowLayout = familyTagView.findViewById(R.id.family_tag_layout);
					// Rows are cleared first, so a rebind does not duplicate them.
					rowLayout.removeAllViews();
					for (int index = 0; index < finalTagFamily.getTags().size() && index < 4; index++) {
						handleSingleHotTag(inflater, rowLayout, finalTagFamily.getTags().get(index));
					}
					if (finalTagFamily.getTags().size() > 4) {
						familyTagView.findViewById(R.id.hot_tags_more).setVisibility(View.VISIBLE);
						familyTagView.findViewById(R.id.hot_tags_more).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Expanding hides the button and draws every matching tag in place
								// of the first four.
								familyTagView.findViewById(R.id.hot_tags_more).setVisibility(View.GONE);
								rowLayout.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(getActivity());
								for (int index = 0; index < tagFamily.getTags().size(); index++) {
									handleSingleHotTag(inflater, rowLayout, tagFamily.getTags().get(index));
								}
							}

							private TagFamily tagFamily;
							// init stores the family in the anonymous listener and returns that
							// listener, so it carries its own reference to the family.
							private View.OnClickListener init(TagFamily tagFamily) {
								this.tagFamily = tagFamily;
								return this;
							}
						}.init(finalTagFamily));
					}
				} else {
					getView().findViewById(R.id.hot_tags_section).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fills the hotel sections for HOTEL articles that carry hotel data: name, score, booking
	 * block with phone and link, partner notice, recommended hotels and the grading pop-up text.
	 * For any other article it hides the score, booking and recommendations and shows the more
	 * button.
	 */
	private void proceedWithHotel() {
		if (getActivity() != null && getView() != null && mArticle != null) {
			if (mArticle.getType() == ArticleType.HOTEL && mArticle.getHotel() != null) {
				final Hotel hotel = mArticle.getHotel();
				if (!TextUtils.isEmpty(hotel.getName())) {
					getView().findViewById(R.id.hotel_name).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.hotel_name)).setText(hotel.getName());
				} else {
					getView().findViewById(R.id.hotel_name).setVisibility(View.GONE);
				}
				String score = hotel.getScore();
				if (!TextUtils.isEmpty(score)) {
					getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.hotel_top_score)).setText(score);
				} else {
					getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.GONE);
				}
				// The booking block appears when there is a booking URL or a phone number, and it
				// then replaces the more button.
				if (hotel.getBookingLink() != null && !TextUtils.isEmpty(hotel.getBookingLink().getUrl()) || !TextUtils.isEmpty(hotel.getBookingPhone())) {
					getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.article_new_more).setVisibility(View.GONE);
					if (!TextUtils.isEmpty(hotel.getBookingPhone())) {
						getView().findViewById(R.id.hotel_reservation_phone_layout).setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.hotel_reservation_phone)).setText(hotel.getBookingPhone());
						getView().findViewById(R.id.hotel_reservation_phone_layout).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> contentMap = new HashMap<>();
								contentMap.put("article", mArticle);
								StatsManager.handleStat(getActivity(), 16002, contentMap);
								// ACTION_DIAL opens the dialer with the number filled in and needs
								// no call permission.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotel.getBookingPhone()));
								getActivity().startActivity(intent);
							}
						});
					} else {
						getView().findViewById(R.id.hotel_reservation_phone_layout).setVisibility(View.GONE);
					}

					// Hidden first, then shown only when a top partner provides the text for the
					// reservation notice.
					getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.GONE);
					if (mArticle.getPartnerNew() != null && mArticle.getPartnerNew().getTopPartner() != null) {
						getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.hotel_reservation_info)).setText(getResources().getString(R.string.hotel_reservation_info, mArticle.getPartnerNew().getTopPartner().getText()));
					} else {
						getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.GONE);
					}
					if (hotel.getBookingLink() != null && !TextUtils.isEmpty(hotel.getBookingLink().getUrl())) {
						getView().findViewById(R.id.hotel_reservation_button_layout).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.hotel_reservation_button_clickable).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> contentMap = new HashMap<>();
								contentMap.put("article", mArticle);
								StatsManager.handleStat(getActivity(), 16003, contentMap);
								UtilsBase.openBrowser(getActivity(), hotel.getBookingLink().getUrl());
							}
						});
						// The button label is replaced only when the link has a title; otherwise
						// the layout text stays.
						if (!TextUtils.isEmpty(hotel.getBookingLink().getTitle())) {
							((TextView) getView().findViewById(R.id.hotel_reservation_button)).setText(hotel.getBookingLink().getTitle());
						}
					} else {
						getView().findViewById(R.id.hotel_reservation_button_layout).setVisibility(View.GONE);
					}
				} else {
					getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.GONE);
					getView().findViewById(R.id.article_new_more).setVisibility(View.VISIBLE);
				}
				if (mArticle.getRecommendedArticles() != null && mArticle.getRecommendedArticles().size() > 0) {
					getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					ViewGroup recommendedLayout = getView().findViewById(R.id.hotel_recommended_items);
					recommendedLayout.removeAllViews();
					boolean isFirst = true;
					for (final Link singleArticle : mArticle.getRecommendedArticles()) {
						// Entries without a title or URL are skipped silently and do not count for
						// the separator rule.
						if (singleArticle == null || TextUtils.isEmpty(singleArticle.getTitle()) || TextUtils.isEmpty(singleArticle.getUrl())) continue;
						View view = inflater.inflate(R.layout.view_hotel_recommended_single, recommendedLayout, false);
						if (!TextUtils.isEmpty(singleArticle.getImageUrl())) {
							UtilsBase.setImage((ImageView) view.findViewById(R.id.hotel_recommended_image),
									UtilsBase.buildImageUrl(singleArticle.getImageUrl(),
											getResources().getDimensionPixelSize(R.dimen.hotel_recommended_image_width),
											getResources().getDimensionPixelSize(R.dimen.hotel_recommended_image_height), false, false), true);
						} else {
							view.findViewById(R.id.hotel_recommended_image).setVisibility(View.GONE);
						}
						view.findViewById(R.id.hotel_recommended_clickable).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity() instanceof ArticleFragmentHostActivity) {
									((ArticleFragmentHostActivity) getActivity()).openSingleArticleByUrl(singleArticle.getUrl());
								}
							}
						});
						CharSequence articleTitle = new SpannableString(Html.fromHtml(singleArticle.getTitle()));
						if (!TextUtils.isEmpty(singleArticle.getHotelScore())) {
							// Score suffix: non-breaking spaces around a glyph, then the score.
							// The whole suffix is styled with the semibold font, the medium text
							// size and the score colour, and appended after the HTML title.
							String score2 = '\u00A0' + "\u266A" + '\u00A0' + singleArticle.getHotelScore();
							SpannableStringBuilder spannable = new SpannableStringBuilder(score2);
							spannable.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)), 0, score2.length(), 0);
							spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size)), 0, score2.length(), 0);
							spannable.setSpan(new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hotel_review_score)), 0, score2.length() , 0);
							articleTitle = TextUtils.concat(articleTitle, spannable);
						}

						((TextView) view.findViewById(R.id.hotel_recommended_title)).setText(articleTitle);
						// Only the first row that is kept drops its separator.
						if (isFirst) {
							view.findViewById(R.id.hotel_recommended_separator).setVisibility(View.GONE);
						}
						isFirst = false;
						recommendedLayout.addView(view);
					}
				} else {
					getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.GONE);
				}

				((TextView) getView().findViewById(R.id.hotel_pop_up_info)).setLinksClickable(true);
				((TextView) getView().findViewById(R.id.hotel_pop_up_info)).setText(ArticleBodyBuilder.applyStyleForLinks(getActivity(), getString(R.string.hotel_pop_up_info), false));
				((TextView) getView().findViewById(R.id.hotel_pop_up_info)).setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.GONE);
				getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.GONE);
				getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.GONE);
				getView().findViewById(R.id.article_new_more).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Promotes a sister app that matches the article's domain. A per-app counter in preferences
	 * goes up on every bind. The banner shows only when the value before incrementing is a
	 * multiple of 5 and the app is not installed. Example: binds that read 0 and 5 show it, binds
	 * that read 1 to 4 do not. A tap sends stat 16 and opens the app's store page.
	 */
	private void proceedWithOtherApps() {
		if (getView() != null && mArticle != null && getActivity() != null && CommonsBase.sConfiguration.isOtherAppButtonEnabled()) {
			OtherApps type = null;
			for (OtherApps app : OtherApps.values()) {
				// The first enum value whose domain equals the article domain wins.
				if (app.getDomain().equals(mArticle.getDomain())) {
					type = app;
					break;
				}
			}
			int counter = 0;
			if (type != null){
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Activity.MODE_PRIVATE);
				counter = sharedPreferences.getInt(type.getPrefName(), 0);
				// The counter goes up even when the app turns out to be installed.
				sharedPreferences.edit().putInt(type.getPrefName(), counter + 1).apply();
			}

			if (type == null || UtilsBase.isAppInstalled(getActivity(), type.getPackageName()) || counter % 5 != 0) {
				getView().findViewById(R.id.other_app_layout).setVisibility(View.GONE);
				return;
			}

			getView().findViewById(R.id.other_app_layout).setVisibility(View.VISIBLE);
			((ImageView) getView().findViewById(R.id.other_app_gfx)).setImageResource(type.getIconId());
			((TextView) getView().findViewById(R.id.other_app_text)).setText(getString(R.string.article_other_apps, type.getAppName()));

			final OtherApps finalType = type;
			getView().findViewById(R.id.other_app_clickable).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> contentMap = new HashMap<>();
					contentMap.put("app_name", finalType.getAppName());
					contentMap.put("app_id", finalType.getPackageName());
					contentMap.put("location", "Article");
					StatsManager.handleStat(getActivity(), 16, contentMap);
					UtilsBase.openGooglePlay(getActivity(), finalType.getPackageName());
				}
			});
		}
	}

    /**
     * Shows the three partner slots: the top partner above the title, the middle partner with an
     * optional logo and link, and the bottom partner. HOTEL articles and articles without partner
     * data fall through to hide all three; otherwise each slot hides on its own when its partner
     * is missing.
     */
    private void proceedWithPartner() {
        if (getView() != null) {
            if (getView() != null) {
                if ((mArticle != null) && (mArticle.getPartnerNew() != null) && (mArticle.getType() != ArticleType.HOTEL)) {
                    if (mArticle.getPartnerNew().getMiddlePartner() != null) {
                        getView().findViewById(R.id.partner_top_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.partner_top)).
                                setText(mArticle.getPartnerNew().getMiddlePartner().getText());
                        // The logo is sized by height only, with 0 passed as the width to the URL
                        // builder; it becomes clickable only when a link is given.
                        if (!TextUtils.isEmpty(mArticle.getPartnerNew().getMiddlePartner().getImage())) {
                            final ImageView middlePartnerImage = (ImageView) getView().findViewById(R.id.partner_image);

                            UtilsBase.setImage(middlePartnerImage,
                                    UtilsBase.buildImageUrl(mArticle.getPartnerNew().getMiddlePartner().getImage(), 0,
                                            getResources().getDimensionPixelSize(R.dimen.article_partner_logo_height), false, true),
                                    false);

                            if (!TextUtils.isEmpty(mArticle.getPartnerNew().getMiddlePartner().getLink())) {
                                middlePartnerImage.setOnClickListener(v -> openPartnerLink(v));
                            }
                        }
                    } else {
                        getView().findViewById(R.id.partner_top_layout).setVisibility(View.GONE);
                    }
                    if (mArticle.getPartnerNew().getBottomPartner() != null) {
                        getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.partner_bottom)).
                                setText(mArticle.getPartnerNew().getBottomPartner().getText());
                    } else {
                        getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.GONE);
                    }
                    if (mArticle.getPartnerNew().getTopPartner() != null) {
                        getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.partner_above_title)).
                                setText(mArticle.getPartnerNew().getTopPartner().getText());
                    } else {
                        getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.GONE);
                    }
                    return;
                }
            }

            getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.partner_top_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.GONE);
        }
    }

    /**
     * QCMUtils fills the poll block with the Article location label; without a poll the block is
     * hidden.
     */
    private void proceedWithPoll() {
        if (getView() != null) {
            if ((mArticle != null) && (mArticle.getPoll() != null)) {
                getView().findViewById(R.id.poll_section).setVisibility(View.VISIBLE);
                QCMUtils.proceedWithQCM(LayoutInflater.from(getActivity()),
                        getView().findViewById(R.id.poll_section),
                        mArticle.getPoll(),
                        false,
                        "Article");
            } else {
                getView().findViewById(R.id.poll_section).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the recipe-only parts: star rating, chef byline and picture, this recipe's saved
     * timer, and one thematic carousel per related-recipe group, each loaded by its own GraphQL
     * request.
     */
    private void proceedWithRecipe() {
        if ((mArticle != null) && (mArticle.getRecipe() != null) && (mArticle.getType() == ArticleType.RECIPE) &&
                (getView() != null) && (getActivity() != null)) {

            getView().findViewById(R.id.recipe_top).setVisibility(View.VISIBLE);
            final int[] recipeStarImages = new int[] {R.id.recipe_star_top_1, R.id.recipe_star_top_2, R.id.recipe_star_top_3,
                    R.id.recipe_star_top_4, R.id.recipe_star_top_5};
            if (mArticle.getRecipe().getVoteCount() > 0) {
                getView().findViewById(R.id.recipe_star_top_layout).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.recipe_votes)).setText(getString(R.string.recipe_votes, mArticle.getRecipe().getVoteCount()));

                // Selects the first getRating() stars; the rating is expected to stay within the
                // five star ids.
                for (int i = 0; i < mArticle.getRecipe().getRating(); i++) {
                    getView().findViewById(recipeStarImages[i]).setSelected(true);
                }
            } else {
                getView().findViewById(R.id.recipe_star_top_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mArticle.getRecipe().getChef())) {
                getView().findViewById(R.id.article_authors).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.article_authors)).setText(
                        Html.fromHtml(getString(R.string.author_single, getString(R.string.author_color), mArticle.getRecipe().getChef())));

                getView().findViewById(R.id.recipe_chef_gfx).setVisibility(View.VISIBLE);

                // The chef picture loads round, at the gfx size, only in the cuisine build and
                // only when there is an image; otherwise the empty-chef drawable shows.
                if ((!TextUtils.isEmpty(mArticle.getRecipe().getChefImage())) && (ArticleCommons.SPECIAL_CUISINE_CHANGES)) {
                    int maximumSize = getResources().getDimensionPixelSize(R.dimen.recipe_chef_gfx);
                    UtilsBase.setImageRounded((ImageView) getView().findViewById(R.id.recipe_chef_gfx),
                            UtilsBase.buildImageUrl(mArticle.getRecipe().getChefImage(), maximumSize, maximumSize, true, true),
                            false);
                } else {
                    ((ImageView) getView().findViewById(R.id.recipe_chef_gfx)).setImageResource(R.drawable.recipe_details_empty_chef);
                }
            } else {
                getView().findViewById(R.id.recipe_chef_gfx).setVisibility(View.GONE);
            }

            // restore a saved recipe timer only when it belongs to this article
            final String currentRecipeTimer = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).
                    getString("com.lefigaro.recipe.settings.recipe_timer", "");
            if (!TextUtils.isEmpty(currentRecipeTimer)) {
                try {
                    // Parse errors are swallowed and treated as no timer; a timer that belongs to
                    // another recipe is left in preferences.
                    RecipeTimer savedRecipeTimer = CommonsLowerBase.sGson.fromJson(currentRecipeTimer, RecipeTimer.class);
                    if ((savedRecipeTimer != null) && (mArticle.getId().equals(savedRecipeTimer.getId()))) {
                        mRecipeTimer = savedRecipeTimer;
                        // A running timer resumes ticking; an ended one goes through the extension
                        // offer, which also clears it.
                        if (savedRecipeTimer.getRemainingTime() > 0) {
                            possiblyStartRecipeTimer();
                        } else {
                            possiblyAllowForUserToIncreaseTimer();
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (mArticle.getRecipe().getRelatedRecipes() != null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                final ViewGroup mainRecipeThematicLayout = (ViewGroup) getView().findViewById(R.id.recipe_thematics_full_layout);
                for (RelatedRecipeInfo relatedRecipeInfo: mArticle.getRecipe().getRelatedRecipes()) {
                    // Slug tags mark the sections already added, so a rebind neither adds the same
                    // group twice nor repeats its request.
                    if ((mainRecipeThematicLayout.findViewWithTag(relatedRecipeInfo.getSlug()) == null)) {
                        final View singleLayout = layoutInflater.inflate(R.layout.view_recipe_thematic_layout, mainRecipeThematicLayout, false);
                        mainRecipeThematicLayout.addView(singleLayout);
                        singleLayout.setTag(relatedRecipeInfo.getSlug());
                        ((TextView) singleLayout.findViewById(R.id.recipe_thematic_header)).setText(relatedRecipeInfo.getTitle());

                        // The request asks for page 1 with up to 5 items for the slug;
                        // getRecipeThematics then receives the article URL and 4.
                        GraphQLRestClient.getRestGraphQL().getGraphQLRecipes(String.format("{\"recipeThemeSlugs\":[\"%s\"],\"page\":1,\"limit\":5}",
                                relatedRecipeInfo.getSlug())).enqueue(new Callback<RecipeThematicsResponse>() {
                            @Override
                            public void onResponse(Call<RecipeThematicsResponse> call, Response<RecipeThematicsResponse> response) {
                                if ((response != null) && ((response.body() != null) & (getView() != null)) && (getActivity() != null)) {
                                    final List<RecipeThematic> recipeThematics = response.body().getRecipeThematics(mArticle.getUrl(), 4);
                                    // Empty results leave the section as it was; it is made
                                    // visible only after its items are added.
                                    if (recipeThematics.size() > 0) {
                                        try {
                                            for (int i = 0; i < recipeThematics.size(); i++) {
                                                final RecipeThematic recipeThematic = recipeThematics.get(i);
                                                final View currentRecipeThematicView = layoutInflater.inflate(R.layout.recipe_thematic_single_layout,
                                                        (ViewGroup) singleLayout.findViewById(R.id.recipe_thematic_items), false);
                                                ((ViewGroup) singleLayout.findViewById(R.id.recipe_thematic_items)).addView(currentRecipeThematicView);

                                                String currentRowTitle = recipeThematic.getTitle();
                                                // The premium glyph is appended only for users who
                                                // cannot read restricted content.
                                                if ((recipeThematic.isPremium()) && !UtilsBase.canShowRestrictedContent()) {
                                                    currentRowTitle += CommonsBase.CHAR_FENBELIX_PREMIUM;
                                                }
                                                ((TextView) currentRecipeThematicView.findViewById(R.id.title)).setText(Html.fromHtml(currentRowTitle));

                                                final ImageView currentRecipeThematicImage = (ImageView) currentRecipeThematicView.findViewById(R.id.image);
                                                if (!TextUtils.isEmpty(recipeThematic.getImage())) {
                                                    UtilsBase.setImage(currentRecipeThematicImage,
                                                            UtilsBase.buildImageUrl(recipeThematic.getImage(),
                                                                    getResources().getDimensionPixelSize(R.dimen.recipe_thematic_image_size),
                                                                    getResources().getDimensionPixelSize(R.dimen.recipe_thematic_image_size),
                                                                    false,
                                                                    false),
                                                            true);
                                                } else {
                                                    currentRecipeThematicImage.setImageResource(R.drawable.placeholder);
                                                }

                                                if (currentRecipeThematicView.findViewById(R.id.recipe_layout) != null) {
                                                    if (ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                                                        currentRecipeThematicView.findViewById(R.id.recipe_layout).setVisibility(View.VISIBLE);
                                                        if ((recipeThematic.getTime() > 0) && (!TextUtils.isEmpty(recipeThematic.getDifficulty()))) {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_dot).setVisibility(View.VISIBLE);
                                                        } else {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_dot).setVisibility(View.GONE);
                                                        }
                                                        if (recipeThematic.getTime() > 0) {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_preparation).setVisibility(View.VISIBLE);
                                                            ((TextView) currentRecipeThematicView.findViewById(R.id.recipe_preparation)).setText(ArticleUtils.getRecipeTimeFormatted(recipeThematic.getTime()));
                                                        } else {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_preparation).setVisibility(View.GONE);
                                                        }
                                                        if (!TextUtils.isEmpty(recipeThematic.getDifficulty())) {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_difficulty).setVisibility(View.VISIBLE);
                                                            ((TextView) currentRecipeThematicView.findViewById(R.id.recipe_difficulty)).setText(recipeThematic.getDifficulty());
                                                        } else {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_difficulty).setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        currentRecipeThematicView.findViewById(R.id.recipe_layout).setVisibility(View.GONE);
                                                    }
                                                }

                                                currentRecipeThematicView.findViewById(R.id.clickable).setOnClickListener(v -> {
                                                    Map<String, Object> data = new HashMap<>();
                                                    data.put("content_type", relatedRecipeInfo.getTitle());
                                                    data.put("content_name", Html.fromHtml(recipeThematic.getTitle()).toString());
                                                    StatsManager.handleStat(v.getContext(), 22005, data);
                                                    data = new HashMap<>();
                                                    data.put("url", recipeThematic.getUrl());
                                                    ((LeFenbelixApplicationInterface) getActivity().getApplicationContext()).openActivity(getActivity(), 17, data);
                                                });

                                                // The first and last cards get side padding, so the
                                                // carousel starts and ends away from the screen
                                                // edge.
                                                if (i == 0) {
                                                    ((ViewGroup.MarginLayoutParams) currentRecipeThematicView.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
                                                }
                                                if (i == recipeThematics.size() - 1) {
                                                    ((ViewGroup.MarginLayoutParams) currentRecipeThematicView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
                                                }
                                            }

                                            mainRecipeThematicLayout.setVisibility(View.VISIBLE);
                                            singleLayout.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            // An exception while building items is printed and
                                            // skips the visibility lines below the loop, so the
                                            // section is not shown.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<RecipeThematicsResponse> call, Throwable t) {

                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Loads one suggested article for magazine layouts from the main section id, with layout
     * MAGAZINE, once per fragment; the response helper receives the current URL when it picks one.
     * It needs a live activity, a view and a main section id.
     */
    private void proceedWithSuggestedArticlesCall() {
        if ((mArticle != null) && (getActivity() != null) && (!getActivity().isDestroyed()) && (getView() != null) && (mArticle.getMainSection() != null) &&
                (!TextUtils.isEmpty(mArticle.getMainSection().getId()))) {
            if (mSuggestedMagazineArticle == null) {
                GraphQLRestClient.getRestGraphQL().getSuggestedResources(String.format("{\n" +
                        "\"id\": \"%s\", \"layout\": \"%s\"}", mArticle.getMainSection().getId(), "MAGAZINE")).enqueue(new Callback<SuggestedResourceResponse>() {
                    @Override
                    public void onResponse(Call<SuggestedResourceResponse> call, Response<SuggestedResourceResponse> response) {
                        if (response.body() != null) {
                            // A null suggestion still reaches the view method, which then hides
                            // the block.
                            mSuggestedMagazineArticle = response.body().getSuggestedResource(mArticle.getUrl());
                            proceedWithSuggestedArticlesView();
                        }
                    }

                    @Override
                    public void onFailure(Call<SuggestedResourceResponse> call, Throwable t) {
                        Log.d("", "");
                    }
                });
            } else {
                proceedWithSuggestedArticlesView();
            }
        }
    }

    private void proceedWithSuggestedArticlesView() {
        if (getView() != null) {
            if (mSuggestedMagazineArticle != null) {
                getView().findViewById(R.id.suggested_article_layout).setVisibility(View.VISIBLE);

                // The image fills the screen below the toolbar and the status bar.
                getView().findViewById(R.id.suggested_article_image).getLayoutParams().height =
                        UtilsBase.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) -
                                UtilsBase.getStatusBarHeight(getContext());

                // The premium marker shows only outside the special build; this method never hides
                // it again.
                if ((!ArticleCommons.SPECIAL_MADAME_CHANGES) && (mSuggestedMagazineArticle.isPremium())) {
                    getView().findViewById(R.id.suggested_article_gfx).setVisibility(View.VISIBLE);
                }
                ((TextView) getView().findViewById(R.id.suggested_article_title)).setText(Html.fromHtml(mSuggestedMagazineArticle.getTitle()));
                handleImageFromMedia((ImageView) getView().findViewById(R.id.suggested_article_image), mSuggestedMagazineArticle.getMainMedia());

                getView().findViewById(R.id.suggested_article_clickable).setOnClickListener(v -> onSuggestedArticleClicked(v));
            } else {
                getView().findViewById(R.id.suggested_article_layout).setVisibility(View.GONE);
            }
        }
    }

    private void proceedWithSummary() {
        if (getView() == null || mArticle == null || getActivity() == null) {
            return;
        }
        // Headers come from the article body; with none, the whole summary hides.
        List<String> summaryHeaders = mArticle.getAllHeaders();

        if (summaryHeaders.size() > 0) {
            getView().findViewById(R.id.article_details_summary_layout).setVisibility(View.VISIBLE);
            final View restrictedLayout = getView().findViewById(R.id.view_article_new_restricted_layout);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup visibleContainer = getView().findViewById(R.id.article_details_summary_visible_items);
            ViewGroup notVisibleContainer = getView().findViewById(R.id.article_details_summary_not_visible_items);
            // The hidden list collapses on every rebuild until show more is tapped.
            notVisibleContainer.setVisibility(View.GONE);

            visibleContainer.removeAllViews();
            notVisibleContainer.removeAllViews();

            ViewGroup container = visibleContainer;
            int i = 0;
            for (final String header : summaryHeaders) {
                View view = inflater.inflate(R.layout.view_article_details_summary_item, container, false);
                TextView textView = view.findViewById(R.id.article_details_summary_item_text);
                textView.setText(Html.fromHtml(header));
                view.findViewById(R.id.article_details_summary_item_clickable).setOnClickListener(v -> _lambda$proceedWithSummary$14(header, v));

                container.addView(view);

                // The first three headers are visible, the rest go to the hidden container
                i++;
                // Example with five headers: three land in the visible list, two in the hidden
                // one, and show more appears.
                if (i == 3) {
                    container = notVisibleContainer;
                }
                // Headers not yet registered through putSummaryHeader scroll to the restricted
                // layout; registered entries are kept.
                if (mSummaryClickable.get(header) == null) {
                    mSummaryClickable.put(header, restrictedLayout);
                }
            }

            if (summaryHeaders.size() > 3) {
                getView().findViewById(R.id.article_details_summary_show_more_clickable).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.article_details_summary_show_more_clickable).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.article_details_summary_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the Taboola items in the bottom ad container using the detail column ids; with no
     * items the container is left as it was.
     */
    private void proceedWithTaboolaRecommendationsSuccess() {
        if (getView() == null) {
            return;
        }
        if (mTaboolaItems != null && mTaboolaItems.size() > 0) {
            getView().findViewById(R.id.bottom_ad).setVisibility(View.VISIBLE);
            TaboolaUtils.proceedWithTaboolaItems(getActivity(), getView().findViewById(R.id.bottom_ad), TaboolaUtils.getDetailsColumnsIds(), mTaboolaItems);
        }
    }

    /**
     * Builds tag chips in the container picked by configuration, before or after the bottom ads.
     * The special build hides the header and adds a leading placeholder chip. Recipes in the
     * cuisine build show no article tags, and articles other than recipes add a chip for the main
     * label that opens its section. The container hides when no real chip was added.
     */
    private void proceedWithTags() {
        if (getView() == null || mArticle == null || !ArticleDetailsCommons.SHOW_TAGS) {
            return;
        }

        ViewGroup outerContainer = getView().findViewById(CommonsBase.sConfiguration.isArticleTagsAfterBottomAds() ? R.id.tags_after_bottom_ads : R.id.tags_before_bottom_ads);
        RowLayout container = outerContainer.findViewById(R.id.row_layout);
        container.removeAllViews();
        outerContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<String> tags = mArticle.getTags();

        outerContainer.findViewById(R.id.tags_header);
        if (ArticleCommons.SPECIAL_MADAME_CHANGES) {
            outerContainer.findViewById(R.id.tags_header).setVisibility(View.GONE);

            View emptyView = inflater.inflate(R.layout.view_all_tags_main_item, container, false);
            container.addView(emptyView);
        }

        if (mArticle.getType() == ArticleType.RECIPE && ArticleCommons.SPECIAL_CUISINE_CHANGES) {
            tags = null;
        }

        if (tags != null) {
            for (final String tag : tags) {
                // Chips inflate without a parent and take the row layout's params when added.
                View v = inflater.inflate(R.layout.view_tag_single, null);
                ((TextView) v.findViewById(R.id.tag)).setText(tag);
                v.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            // Taps on recipe tags also send stat 9010 without attributes.
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                StatsManager.handleStat(getActivity(), 9010, null);
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("category_id", GraphQLCategories.SEARCH_TAG);
                            // Recipe searches pass a fixed source domain and the RE7 ranking;
                            // other articles pass null for both.
                            params.put("source", mArticle.getType() == ArticleType.RECIPE ? "madame.lefigaro.fr" : null);
                            params.put("type_ranking", mArticle.getType() == ArticleType.RECIPE ? "RE7" : null);
                            params.put("label", tag);

                            ((LeFenbelixApplicationInterface)getContext().getApplicationContext()).openActivity(getContext(), 9, params);
                        }
                    }
                });

                container.addView(v);
            }
        }

        if (!TextUtils.isEmpty(mArticle.getMainLabel()) && mArticle.getType() != ArticleType.RECIPE) {
            View v = inflater.inflate(R.layout.view_tag_single, null);
            ((TextView) v.findViewById(R.id.tag)).setText(mArticle.getMainLabel());
            v.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("category_id", GraphQLCategories.UNCATEGORIZED);
                        params.put("label", mArticle.getMainLabel());
                        params.put("url", mArticle.getMainSection().getUrl());
                        params.put("type_ranking", "NEWS");

                        ((LeFenbelixApplicationInterface)getContext().getApplicationContext()).openActivity(getContext(), 9, params);
                    }
                }
            });

            container.addView(v);
        }

        // In the special build a child count of 1 means only the placeholder chip is there.
        if (container.getChildCount() == 0 || (ArticleCommons.SPECIAL_MADAME_CHANGES && container.getChildCount() == 1)) {
            outerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the topic line when the article has both a topic URL and a topic name; tapping it
     * opens the topic.
     */
    private void proceedWithThm() {
        if (getView() == null) {
            return;
        }

        if (mArticle == null || TextUtils.isEmpty(mArticle.getTopicUrl()) || TextUtils.isEmpty(mArticle.getTopicName())) {
            getView().findViewById(R.id.article_details_thm_layout).setVisibility(View.GONE);
            return;
        }
        getView().findViewById(R.id.article_details_thm_layout).setVisibility(View.VISIBLE);

        ((TextView)getView().findViewById(R.id.article_details_thm_title)).setText(mArticle.getTopicName());
        getView().findViewById(R.id.article_details_thm_title).setOnClickListener(v -> _lambda$proceedWithThm$7(v));
    }

    /**
     * Sets the tap action of the main media area: the magazine top layout for magazines, the
     * generic clickable otherwise. Users with access open photos and slideshows in the diaporama
     * viewer and videos through the player handler. For paywalled users only photos open, with the
     * last flag true. Without media, or with UNDEFINED media, nothing is set.
     */
    private void processArticleType() {
        if (getView() == null || mArticle.getMainMedia() == null || mArticle.getMainMedia().getType() == MediaType.UNDEFINED) {
            return;
        }

        final View mediaWrapper = getView().findViewById(mArticle.isMagazine() ? R.id.main_media_legend_magazine_top_layout : R.id.clickable);

        if (!mArticle.isPremium() || UtilsBase.canShowRestrictedContent()) {
            switch (mArticle.getMainMedia().getType()) {
                case PHOTO:
                    mediaWrapper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaActivityHelper.openDiaporamaActivity(getActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getImage().getUrl(), mSmartDiaporamaId, false);
                        }
                    });
                    break;
                case SLIDE_SHOW:
                    mediaWrapper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A slideshow opens at its first item, which is cast to PhotoItem.
                            MediaActivityHelper.openDiaporamaActivity(getActivity(), mArticle.getId(), mArticleFrom,
                                                                        ((PhotoItem) mArticle.getMainMedia().getSlideShow().get(0)).getImage().getUrl(), mSmartDiaporamaId, false);
                        }
                    });
                    break;
                case VIDEO_FENBELIX:
                case YOUTUBE:
                case BRIGHTCOVE:
                case DAILYMOTION:
                    mediaWrapper.setOnClickListener(v -> _lambda$processArticleType$15(v));
            }
        } else if (mArticle.getMainMedia().getType() == MediaType.PHOTO) {
            mediaWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MediaActivityHelper.openDiaporamaActivity(getActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getImage().getUrl(), mSmartDiaporamaId, true);
                }
            });
        }

    }

    /**
     * Hides the recommendations when there are none and for hotels, which list them in
     * proceedWithHotel; otherwise the list view redraws from the article.
     */
    private void processRecommendedArticles() {
        if (getView() == null) {
            return;
        }

        if (mArticle.getRecommendedArticles() == null || mArticle.getRecommendedArticles().size() <= 0 || mArticle.getType() == ArticleType.HOTEL) {
            getView().findViewById(R.id.recommendations_list).setVisibility(View.GONE);
        } else {
            RecommendationsList recommendationsList = getView().findViewById(R.id.recommendations_list);
            recommendationsList.setOnRecommendationClickListener(mOnRecommendationClickListener);
            recommendationsList.addArticles(mArticle);
            recommendationsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the paywall variant for premium articles this user cannot read. The order is simple
     * subscribe when CommentsCommons.SIMPLE_SUBSCRIPTION is set, then half-price when that offer
     * is on, then the standard block with configurable texts. Users with access get every variant
     * and the fading overlay hidden. Each variant hides its login entry for signed-in users.
     */
    private void processRestrictionBlock() {
        if (getView() == null) {
            return;
        }

        if (!mArticle.isPremium() || UtilsBase.canShowRestrictedContent()) {
            getView().findViewById(R.id.restriction_block).setVisibility(View.GONE);
            getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.GONE);
            getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.GONE);
            getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.fading_bottom).setVisibility(View.VISIBLE);
            if (CommentsCommons.SIMPLE_SUBSCRIPTION) {
                getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.VISIBLE);

                if (mArticle.getType() == ArticleType.RECIPE) {
                    ((TextView)getView().findViewById(R.id.restriction_block_simple_subscribe_header)).setText(R.string.article_simple_subscription_header_recipe);
                    // Recipes use their own header and no fading overlay.
                    getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
                }

                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.login_button_connect_simple_subscribe_layout).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.login_button_connect_simple_subscribe_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.login_button_connect_simple_subscribe).setOnClickListener(v -> _lambda$processRestrictionBlock$8(v));
                }
                getView().findViewById(R.id.premium_create_account_simple_subscribe).setOnClickListener(v -> _lambda$processRestrictionBlock$9(v));
                // Sends the paywall display stat once, when the middle of the block is on screen
                getView().findViewById(R.id.restriction_block_simple_subscribe).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    private int screenHeight = 0;
                    private int viewHeight = 0;

                    @Override
                    public void onScrollChanged() {
                        if (!mRestrictionBlockStatWasSend && mIsFragmentVisible) {
                            // Screen and block heights are measured on the first qualifying scroll
                            // and again only while either is still 0.
                            if (screenHeight == 0 || viewHeight == 0) {
                                screenHeight = UtilsBase.getScreenHeight(getContext());
                                viewHeight = getView().findViewById(R.id.restriction_block_simple_subscribe).getHeight();
                            }
                            int[] locationOnScreen = new int[2];
                            getView().findViewById(R.id.restriction_block_simple_subscribe).getLocationOnScreen(locationOnScreen);

                            int y = locationOnScreen[1];
                            // Example: screen 2000 and block height 600. At y 1750 the middle is
                            // at 2050, still below the screen; at y 1600 it is at 1900 and the
                            // stat is sent.
                            if (y + viewHeight / 2 < screenHeight && y + viewHeight / 2 > 0) {
                                mRestrictionBlockStatWasSend = true;

                                StatsManager.handleStat(getActivity(), 14009, null);
                            }
                        }
                    }
                });
            } else if (UtilsBase.isHalfSubscriptionOfferEnable()) {
                getView().findViewById(R.id.restriction_block).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.VISIBLE);

                // Draws the countdown at once; possiblyStartHalfSubscriptionFragment keeps it
                // ticking.
                setCountDown();

                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.restriction_block_half_price_login).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.restriction_block_half_price_login).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.restriction_block_half_price_login)).setText(Html.fromHtml(getString(R.string.article_restriction_half_login)));
                    getView().findViewById(R.id.restriction_block_half_price_login).setOnClickListener(v -> _lambda$processRestrictionBlock$10(v));
                }
                getView().findViewById(R.id.restriction_block_half_price_subscribe).setOnClickListener(v -> _lambda$processRestrictionBlock$11(v));
            } else {
                CommentsUtils.setColorsAndTextInRestrictedLayout(getView().findViewById(R.id.view_article_new_restricted_layout));

                View premiumLayout = getView().findViewById(R.id.restriction_block);
                // Sends the paywall display stat once, when the middle of the block is on screen
                premiumLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    private int screenHeight = 0;
                    private int viewHeight = 0;

                    @Override
                    public void onScrollChanged() {
                        if (!mRestrictionBlockStatWasSend && mIsFragmentVisible) {
                            if (screenHeight == 0 || viewHeight == 0) {
                                screenHeight = UtilsBase.getScreenHeight(getContext());
                                viewHeight = getView().findViewById(R.id.restriction_block).getHeight();
                            }
                            int[] locationOnScreen = new int[2];
                            getView().findViewById(R.id.restriction_block).getLocationOnScreen(locationOnScreen);

                            int y = locationOnScreen[1];
                            if (y + viewHeight / 2 < screenHeight && y + viewHeight / 2 > 0) {
                                mRestrictionBlockStatWasSend = true;

                                StatsManager.handleStat(getActivity(), 14009, null);
                            }
                        }
                    }
                });

                // The configured title, subtitle and button texts apply only when there is no
                // special subscription offer.
                if (CommonsBase.sSpecialSubscriptionOffer == null) {
                    ((TextView)getView().findViewById(R.id.restricted_title)).setText(CommonsBase.sConfiguration.getPaywallTitle());
                    ((TextView)getView().findViewById(R.id.restricted_subtitle)).setText(CommonsBase.sConfiguration.getPaywallSubtitle());
                    ((TextView)getView().findViewById(R.id.premium_create_account)).setText(CommonsBase.sConfiguration.getPaywallSubCta());
                    ((TextView)getView().findViewById(R.id.login_button_connect)).setText(CommonsBase.sConfiguration.getPaywallLoginCta());
                }

                getView().findViewById(R.id.restriction_block).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.GONE);

                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.login_button_connect_layout).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.login_button_connect_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.login_button_connect).setOnClickListener(v -> _lambda$processRestrictionBlock$12(v));
                }
                getView().findViewById(R.id.premium_create_account).setOnClickListener(v -> _lambda$processRestrictionBlock$13(v));
            }
        }
    }

    /**
     * Sends the article view stat 9003 once per visible period, and only for a loaded article with
     * a positive creation time. onStart, setFragmentVisible and the end of each bind all try to
     * send it.
     */
    private void sendStat() {
        if (mIsFragmentVisible && mCanSendStat && mArticle != null && mArticle.getCreatedTimestamp() > 0) {
            mCanSendStat = false;
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 9003, data);
        }
    }

    /**
     * The text comes fresh from UtilsBase.getTimeRemainingOfSpecialOffer on each call.
     */
    private void setCountDown() {

        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.restriction_block_half_price_count_down)).setText(UtilsBase.getTimeRemainingOfSpecialOffer());
        }
    }

    /**
     * Enables the create-collection button and its background only while the name field has text;
     * called on every text change and from onStart.
     */
    private void setCreateRecipeCollectionViews() {

        if (getView() != null) {
            boolean isCLickEnabled = !TextUtils.isEmpty(((EditText)getView().findViewById(R.id.create_collection_edit_text)).getText().toString());

            getView().findViewById(R.id.create_collection_background).setEnabled(isCLickEnabled);
            getView().findViewById(R.id.create_collection_clickable).setEnabled(isCLickEnabled);
        }
    }

    /**
     * Returns false when a stored timer still has time left, so only one timer runs at a time, and
     * also when there is no activity. An ended stored timer is cleared and true is returned;
     * unreadable JSON counts as no timer. Mode 0 is Context.MODE_PRIVATE.
     */
    public boolean checkIfCanSetRecipeTimer() {
        if (getActivity() != null) {

            SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", 0);
            String timerJson = prefs.getString("com.lefigaro.recipe.settings.recipe_timer", "");
            if (!TextUtils.isEmpty(timerJson)) {

                try {
                    RecipeTimer recipeTimer = CommonsLowerBase.sGson.fromJson(timerJson, RecipeTimer.class);

                    if (recipeTimer != null) {
                        if (recipeTimer.getRemainingTime() > 0) {
                            return false;
                        } else {
                            prefs.edit().putString("com.lefigaro.recipe.settings.recipe_timer", null).apply();
                        }
                    }
                } catch (Exception e) {

                }
            }
            return true;
        }
        return false;
    }

    /**
     * Without a signed-in user, opens the login web view with code 7. With one, the host opens the
     * report form, with reportText passed as given.
     */
    public void handleReportMistakeClick(String reportText) {
        if (mArticle != null) {
            if (CommonsBase.sUser == null) {
                BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 7);
            } else if (getActivity() != null && getActivity() instanceof ArticleFragmentHostActivity) {
                ((ArticleFragmentHostActivity) getActivity()).openReportMistake(mArticle, reportText);
            }
        }
    }

    /**
     * Computes the Taboola thumbnail width and the main image aspect ratio. Example: screen 1080,
     * margin 48, padding 16 and two columns give 1080 - 96 + 16 = 1000, then 1000 / 2 - 16 = 484,
     * halved to 242 px. Landscape uses ratio 3, portrait the configured main image ratio.
     */
    private void setDimensionsData() {
        float availableWidth = UtilsBase.getScreenWidth(getActivity()) - 2 * getResources().getDimensionPixelSize(R.dimen.activity_margin)
                + getResources().getDimension(R.dimen.default_items_padding);
        mTaboolaImageWidth = (int)(availableWidth / TaboolaUtils.getDetailItemsRowCount() - getResources().getDimension(R.dimen.default_items_padding));
        mTaboolaImageWidth = mTaboolaImageWidth / 2;

        if (getView() != null) {
            if (UtilsBase.isLandscapeOrientation(getActivity())) {
                ((PercentFrameLayout.LayoutParams)getView().findViewById(R.id.container_top_photo).findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = 3;
            } else {
                ((PercentFrameLayout.LayoutParams)getView().findViewById(R.id.container_top_photo).findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = ArticleDetailsCommons.ARTICLE_DETAILS_MAIN_IMAGE_ASPECT_RATIO;
            }
        }
    }

    /**
     * Shows the remaining time while the timer runs and hides the bar otherwise.
     */
    private void setRecipeCounter() {
        if (getView() != null && mRecipeTimer != null && mRecipeTimer.getRemainingTime() > 0) {
            getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.recipe_timer_top_text)).setText(mRecipeTimer.getRemainingTimeString());
        } else if (getView() != null) {
            getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the parts around the toolbar: subscribe button, download-issue placeholder, subscriber
     * badge, font size label, night switch and bottom bar.
     */
    private void setToolbar() {
        if (getView() != null && mArticle != null) {
            // The subscribe button shows when the configured value is not -1, the user cannot read
            // restricted content, and either the article is premium or the value is 1. Example:
            // value 0 shows it only on premium articles, 1 on every article, -1 never.
            if (CommonsBase.sConfiguration.getDisplaySubscribeTop() != -1 && (mArticle.isPremium() || CommonsBase.sConfiguration.getDisplaySubscribeTop() == 1) && !UtilsBase.canShowRestrictedContent()) {
                getView().findViewById(R.id.article_subscribe_top_layout).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.article_subscribe_top)).setText(UtilsBase.isHalfSubscriptionOfferEnable() ? R.string.article_restriction_half_top_button : R.string.article_subscribe_top_button);
                getView().findViewById(R.id.article_subscribe_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("article", mArticle);

                        if (UtilsBase.getChurnOffer() != null) {
                            data.put("churn_offer", UtilsBase.getChurnOffer());
                        } else if (CommonsBase.sSpecialSubscriptionOffer != null) {
                            data.put("churn_offer", CommonsBase.sSpecialSubscriptionOffer.getPromoId());
                        }

                        // Stat 20006 carries the churn offer or, failing that, the special offer's
                        // promo id; activity code 15 then opens with location 9.
                        StatsManager.handleStat(getActivity(), 20006, data);

                        Map<String, Object> extraData = new HashMap<>();

                        extraData.put("location", 9);
                        extraData.put("article_title", mArticle.getTitle());
                        extraData.put("url", mArticle.getUrl());
                        ((LeFenbelixApplicationInterface)getActivity().getApplicationContext()).openActivity(getActivity(), 15, extraData);
                    }
                });
            } else {
                getView().findViewById(R.id.article_subscribe_top_layout).setVisibility(View.GONE);
            }

            if (!mArticle.getHadIssuesDuringDownloading()) {
                getView().findViewById(R.id.article_subscribe_top_placeholder).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.article_subscribe_top_placeholder).setVisibility(View.VISIBLE);
            }

            // The subscriber badge appears for premium users while articles are restricted.
            if (CommonsBase.sIsArticleRestricted && UtilsBase.isPremium()) {
                getView().findViewById(R.id.article_subscriber_top_layout).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.article_subscriber_top_layout).setVisibility(View.GONE);
            }

            ((TextView)getView().findViewById(R.id.article_more_font_option)).setText(getResources().getStringArray(R.array.article_more_font)[UtilsBase.getFontSizeIndex(getActivity())]);

            ((Switch)getView().findViewById(R.id.article_more_nigh_switch)).setChecked(getResources().getBoolean(R.bool.is_night));

            //Le Fenbelix bottom bar
            if (!mArticle.isMagazine() && !ArticleCommons.SPECIAL_MADAME_CHANGES) {
                // Non-magazine articles show the bottom bar at once; magazine ones rely on
                // updateScrollProgress. The placeholder below is hidden in both cases.
                getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.view_article_bottom_bar_placeholder).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the collection picker for a recipe. Saved categories are loaded, and when the recipe's
     * own category is not among them, an entry with the recipe image is added. The list is then
     * sorted by SavedCategoriesComparator for that category. Each row shows an image or
     * placeholder, the name and the recipe count, and a tap saves the recipe into it.
     */
    private void showRecipeSaveToCategory() {
        if (getView() != null && mArticle != null && mArticle.getRecipe() != null) {
            getView().findViewById(R.id.recipe_bookmark_layout).setVisibility(View.VISIBLE);

            List<SavedCategory> savedCategories = ArticleDirectDatabase.getSavedCategories(getActivity());
            String recipeCategory = "";

            if (!TextUtils.isEmpty(mArticle.getRecipe().getCategory())) {
                recipeCategory = mArticle.getRecipe().getCategory();
                boolean isFound = false;
                for (SavedCategory category : savedCategories) {
                    if (category.getId() != null && category.getId().equals(recipeCategory)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    String recipeImage = "";
                    if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getImage() != null) {
                        recipeImage = mArticle.getMainMedia().getImage().getUrl();
                    }
                    // This added entry exists only in the list; picking it passes its id on like
                    // any other category.
                    savedCategories.add(new SavedCategory(recipeCategory, ArticleCommons.RECIPE_SAVED_CATEGORY, recipeImage));
                }
            }
            Collections.sort(savedCategories, new SavedCategoriesComparator(recipeCategory));

            ViewGroup categoriesContainer = getView().findViewById(R.id.recipe_bookmark_items);
            categoriesContainer.removeAllViews();

            if (savedCategories.size() > 0) {

                getView().findViewById(R.id.recipe_bookmark_header).setVisibility(View.VISIBLE);

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

                for (SavedCategory category : savedCategories) {
                    View view = layoutInflater.inflate(R.layout.view_recipe_save_bookmark_single_item, categoriesContainer, false);

                    if (!TextUtils.isEmpty(category.getImage())) {
                        int imageSize = getResources().getDimensionPixelSize(R.dimen.recipe_save_bookmark_gfx_size);
                        UtilsBase.setImage((ImageView)view.findViewById(R.id.recipe_single_category_gfx), UtilsBase.buildImageUrl(category.getImage(), imageSize, imageSize, true, true), true);
                    } else {
                        ((ImageView)view.findViewById(R.id.recipe_single_category_gfx)).setImageResource(R.drawable.placeholder);
                    }

                    ((TextView)view.findViewById(R.id.recipe_single_category_title)).setText(category.getId());

                    // The plural resource picks the right form for the recipe count.
                    if (category.getArticles().size() > 0) {
                        view.findViewById(R.id.recipe_single_category_recipes).setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.recipe_single_category_recipes)).setText(getResources().getQuantityString(R.plurals.recipe_number_of_recipes, category.getArticles().size(), category.getArticles().size()));
                    } else {
                        view.findViewById(R.id.recipe_single_category_recipes).setVisibility(View.GONE);
                    }

                    view.findViewById(R.id.recipe_single_category_clickable).setOnClickListener(v -> _lambda$showRecipeSaveToCategory$17(category, v));


                    categoriesContainer.addView(view);
                }
            } else {
                getView().findViewById(R.id.recipe_bookmark_header).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shares the title and text through the system chooser. The stopped-activities counter is
     * reset first. Stat 9008 carries the category name resolved from mOriginalCategory, or
     * Unknown.
     */
    private void simpleShare() {
        if (mArticle != null) {
            CommonsBase.sStoppedActivitiesCounter = 0;
            Category category = ArticleUtils.getGraphQLCategory(getActivity(),  mOriginalCategory);
            String categoryName = "Unknown";
            if (category != null) {
                categoryName = category.getName();
            }
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            data.put("category_name", categoryName);
            StatsManager.handleStat(getActivity(), 9008, data);
            startActivity(Intent.createChooser(UtilsBase.buildSimpleShareIntent(mArticle.getShareTitle(), mArticle.getFullShareText(getActivity())), getString(R.string.share_other_text)));

        }
    }

    // implementation of app indexing for articles
    private void startIndexing() {
        Action action = getAction();
        if (action != null) {
            // Paired with end in stopIndexing; setFragmentVisible calls one or the other.
            FirebaseUserActions.getInstance(getContext()).start(action);
        }
    }

    private void stopIndexing() {
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).end(action);
        }
    }



    /**
     * Replays the deferred subscription once permission is granted, checking author, then chef,
     * then hot tag. All pending slots are cleared whether or not anything ran.
     */
    public void notificationPermissionGranted() {
        if (!TextUtils.isEmpty(authorLocationToProceed)) {
            handleAuthor(false, authorLocationToProceed);
        } else if (!TextUtils.isEmpty(chiefLocationToProceed)) {
            handleChef(false, chiefLocationToProceed);
        } else if (singleTagToProceed != null && singleTagViewToProceed != null) {
            handleHotTagClick(singleTagViewToProceed, singleTagToProceed);
        }

        authorLocationToProceed = null;
        chiefLocationToProceed = null;
        singleTagToProceed = null;
        singleTagViewToProceed = null;
    }

    /**
     * Starts the loader for this page when there is an id, a URL or saved state. With an id the
     * id-keyed loader runs; otherwise a background download is scheduled for the URL and the
     * URL-keyed loader runs. An existing loader is restarted, so it queries again instead of only
     * handing back old data.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // With saved state but neither id nor URL, the else branch still schedules a download and
        // starts the URL loader with the base id 4000.
        if (savedInstanceState != null || !TextUtils.isEmpty(mId) || !TextUtils.isEmpty(mUrl)) {
            if (!TextUtils.isEmpty(mId)) {
                if (LoaderManager.getInstance(this).getLoader(getLoaderId()) != null) {
                    LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
                } else {
                    LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
                }
            } else {

                GraphQLArticleWorker.Companion.scheduleWork(mUrl, mId, false );

                if (LoaderManager.getInstance(this).getLoader(getUrlLoaderId()) != null) {
                    LoaderManager.getInstance(this).restartLoader(getUrlLoaderId(), null, this);
                } else {
                    LoaderManager.getInstance(this).initLoader(getUrlLoaderId(), null, this);
                }
            }
        }
    }

    /**
     * Click dispatcher for the buttons set up in onCreateView and onLoadFinished; once the view is
     * gone nothing happens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (getView() != null) {
            if (id == R.id.article_button_topic) {
                openTopic();
            } else if (id == R.id.article_button_lnk) {
                Map<String, Object> params_webview = new HashMap<>();
                params_webview.put("url", mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe");
                params_webview.put("type", "lnk");
                if (!TextUtils.isEmpty(mArticle.getUrl())) {
                    // The URL gets the no-header and tracking query string appended; only a host
                    // implementing ArticleFragmentHostActivity can open it.
                    if (getActivity() instanceof ArticleFragmentHostActivity) {
                        ((ArticleFragmentHostActivity) getActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "externalLink");
                    }
                }
            } else if (id == R.id.article_new_favourite) {
                // With saved categories on, an unsaved recipe opens the collection picker; every
                // other case toggles the favourite directly.
                if (ArticleCommons.SAVED_CATEGORIES_ENABLED && mArticle.getType() == ArticleType.RECIPE && mArticle.getRecipe() != null
                        && !v.isSelected()) {
                    // Unsaved recipes are saved into a chosen category.
                    showRecipeSaveToCategory();
                } else {
                    handleRead("tabbar", null);
                }
            } else if (id == R.id.article_new_share) {
                Map<String, Object> params = new HashMap<>();
                params.put("article", mArticle);
                params.put("is_share_button", v.getId() == R.id.article_new_share);
                StatsManager.handleStat(getActivity(), 9006, params);
                UtilsBase.setRateMeMinimumRequirement(getActivity());
                simpleShare();
            } else if (id == R.id.article_new_comment || id == R.id.article_comment_button_text) {
                if (mArticle != null && mArticle.isCommentAllowed()) {
                    StatsManager.handleStat(getActivity(), 9007, null);
                    Map<String, Object> params = new HashMap<>();
                    params.put("article", mArticle);
                    // The location label tells whether the action-bar button or the in-article
                    // entry was used.
                    params.put("location", v.getId() == R.id.article_new_comment ? "actionBar" : "article");
                    StatsManager.handleStat(getActivity(), 20008, params);
                    ((ArticleFragmentHostActivity) getActivity()).openComments(
                            mArticle.getCommentCount(), mArticle.getUrl(),
                            mArticle, v.getId() == R.id.article_new_comment ? "tabbar" : "article");
                }
            } else {
                // Author and chef subscription taps either toggle at once when system
                // notifications are enabled, or park the request and ask for permission, as
                // handleHotTagClick does.
                if (id == R.id.author_subscribe_clickable || (id == R.id.article_more_author_layout)) {
                    if (mArticle != null) {
                        String author_from = id == R.id.author_subscribe_clickable ? "article" : "tabbar";
                        if (UtilsBase.areSystemNotificationEnabled(requireContext())) {
                            handleAuthor(false, author_from);
                        } else {
                            authorLocationToProceed = author_from;
                            singleTagViewToProceed = null;
                            singleTagToProceed = null;
                            chiefLocationToProceed = null;

                            if (UtilsBase.shouldShowNotificationPopUp(getActivity())) {
                                UtilsBase.showPushPopUp(getView());
                            } else {
                                UtilsBase.requestNotificationPermission(getActivity());
                            }
                        }
                    }
                } else if ((id == R.id.chef_subscribe_clickable || id == R.id.article_more_chef_layout)) {
                    if (mArticle != null) {
                        String chef_from = id == R.id.chef_subscribe_clickable ? "article" : "tabbar";
                        if (UtilsBase.areSystemNotificationEnabled(requireContext())) {
                            handleChef(false, chef_from);
                        } else {
                            chiefLocationToProceed = chef_from;
                            singleTagViewToProceed = null;
                            singleTagToProceed = null;
                            authorLocationToProceed = null;

                            if (UtilsBase.shouldShowNotificationPopUp(getActivity())) {
                                UtilsBase.showPushPopUp(getView());
                            } else {
                                UtilsBase.requestNotificationPermission(getActivity());
                            }
                        }
                    }
                } else if (id == R.id.article_more_background || id == R.id.article_more_close) {
                    closeMore();
                } else if (id == R.id.taboola_logo) {
                    TaboolaApi.getInstance().handleAttributionClick(getActivity());
                } else if (id == R.id.article_button_open_webview) {
                    if (!TextUtils.isEmpty(mUrl)) {
                        if (getActivity() instanceof ArticleFragmentHostActivity) {
                            ((ArticleFragmentHostActivity) getActivity()).openUrl(mUrl + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "externalLink");
                        }
                    }
                } else if (id == R.id.article_button_refresh) {
                    if (getView() != null && getActivity() != null) {
                        // Refresh needs a positive original category and an id or URL; it
                        // schedules the download again and hides the error view.
                        if (mOriginalCategory > 0 && (!TextUtils.isEmpty(mUrl) || !TextUtils.isEmpty(mId))) {
                            GraphQLArticleWorker.Companion.scheduleWork(mUrl, mId, false);
                            getView().findViewById(R.id.article_error_occured).setVisibility(View.GONE);
                        }
                    }
                } else if (id == R.id.article_button_report_issue || id == R.id.article_more_report_layout) {
                    // Report mistake.
                    handleReportMistakeClick(null);
                } else if (id == R.id.article_back_button) {
                    getActivity().onBackPressed();
                } else if (id == R.id.article_new_more) {
                    getView().findViewById(R.id.article_more_background).setVisibility(View.VISIBLE);
                } else if (id == R.id.article_more_font_layout) {
                    changeFont();
                } else if (id == R.id.article_more_nigh_layout) {
                    changeNight();
                } else if (id == R.id.hotel_reservation_close) {
                    getView().findViewById(R.id.hotel_reservation_layout).setVisibility(View.GONE);
                } else if (id == R.id.hotel_bottom_booking) {
                    Map<String, Object> booking_params = new HashMap<>();
                    booking_params.put("article", mArticle);
                    StatsManager.handleStat(getActivity(), 16001, booking_params);
                    // Stat 16001 marks the opening of the reservation layout.
                    getView().findViewById(R.id.hotel_reservation_layout).setVisibility(View.VISIBLE);
                } else if (id == R.id.hotel_pop_up_close) {
                    getView().findViewById(R.id.hotel_pop_up_layout).setVisibility(View.GONE);
                } else if (id == R.id.hotel_grade_info) {
                    getView().findViewById(R.id.hotel_pop_up_layout).setVisibility(View.VISIBLE);
                } else if (id == R.id.article_details_summary_show_more_clickable) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("article", mArticle);
                    StatsManager.handleStat(getActivity(), 90019, params);
                    // Show more reveals the hidden headers and removes itself; stat 90019 records
                    // the tap.
                    getView().findViewById(R.id.article_details_summary_show_more_clickable).setVisibility(View.GONE);
                    getView().findViewById(R.id.article_details_summary_not_visible_items).setVisibility(View.VISIBLE);
                } else if (id == R.id.recipe_bookmark_layout || id == R.id.recipe_bookmark_close) {
                    hideRecipeSaveToCategory();
                } else if (id == R.id.recipe_set_timer_cancel) {
                    hideRecipeTimerDialog();
                } else if (id == R.id.recipe_set_timer_ok) {
                    // The dialog closes only when a timer was actually created.
                    if (addRecipeTimer()) {
                        hideRecipeTimerDialog();
                    }
                } else if (id == R.id.recipe_create_collection_layout || id == R.id.recipe_create_collection_close) {
                    hideCreateNewRecipeCollection();
                } else if (id == R.id.recipe_bookmark_add_new) {
                    getView().findViewById(R.id.recipe_create_collection_layout)
                            .setVisibility(View.VISIBLE);
                } else if (id == R.id.create_collection_clickable) {
                    addRecipeCollection();
                } else if (id == R.id.recipe_timer_top_close) {
                    // Confirmation dialog; only its positive button resets the timer.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DefaultDialogTheme);
                    builder.setTitle(R.string.recipe_preparation_timer_cancel_header);
                    builder.setMessage(R.string.recipe_preparation_timer_cancel_text);
                    builder.setPositiveButton(R.string.recipe_preparation_timer_cancel_ok,
                            (dialog, which) -> onRecipeTimerResetConfirmed(dialog, which));
                    builder.setNegativeButton(R.string.recipe_preparation_timer_cancel_cancel, null);
                    builder.show();
                }
            }
        }
    }

    /**
     * Recomputes sizes for the new configuration and calls loadTaboola again, which only redraws
     * once the fetch has happened.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDimensionsData();
        if (mArticle != null) {
            loadTaboola();
        }
    }

    /**
     * Builds a cursor loader for the article row by id or by URL, matching the ids from
     * getLoaderId and getUrlLoaderId; any other id gets null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == getLoaderId()) {
            return new CursorLoader(
                    getActivity(),
                    ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(mId),
                    null, null, null, null);
        } else if (id == getUrlLoaderId()) {
            return new CursorLoader(
                    getActivity(),
                    ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUrl(mUrl),
                    null, null, null, null);
        } else {
            return null;
        }
    }

    /**
     * Inflates the article layout and sends its fixed buttons to onClick; buttons that exist only
     * after a bind are set up in onLoadFinished. It also installs the scroll tracker, the
     * flash-category comment rule and the text watchers for the collection name and the timer
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);

        rootView.findViewById(R.id.article_more_background).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_close).setOnClickListener(this);

        rootView.findViewById(R.id.article_new_more).setOnClickListener(this);

        rootView.findViewById(R.id.article_more_report_layout).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_font_layout).setOnClickListener(this);
        // The night mode entry is hidden entirely in builds without night mode.
        if (CommonsBase.HAS_NIGHT_MODE) {
            rootView.findViewById(R.id.article_more_nigh_layout).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.article_more_nigh_layout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.article_new_share).setOnClickListener(this);
        rootView.findViewById(R.id.article_new_favourite).setOnClickListener(this);

        rootView.findViewById(R.id.article_new_comment).setOnClickListener(this);

        rootView.findViewById(R.id.article_more_author_layout).setOnClickListener(this);
        rootView.findViewById(R.id.author_subscribe_clickable).setOnClickListener(this);

        rootView.findViewById(R.id.article_more_chef_layout).setOnClickListener(this);
        rootView.findViewById(R.id.chef_subscribe_clickable).setOnClickListener(this);

        rootView.findViewById(R.id.article_back_button).setOnClickListener(this);
        rootView.findViewById(R.id.article_comment_button_text).setOnClickListener(this);

        rootView.findViewById(R.id.hotel_reservation_close).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_pop_up_close).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_grade_info).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_bottom_booking).setOnClickListener(this);

        rootView.findViewById(R.id.article_button_refresh).setOnClickListener(this);

        rootView.findViewById(R.id.article_button_open_webview).setOnClickListener(this);
        rootView.findViewById(R.id.article_details_summary_show_more_clickable).setOnClickListener(this);

        rootView.findViewById(R.id.recipe_bookmark_layout).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_bookmark_close).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_bookmark_add_new).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_timer_top_close).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_create_collection_layout).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_create_collection_close).setOnClickListener(this);
        rootView.findViewById(R.id.create_collection_clickable).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_set_timer_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_set_timer_ok).setOnClickListener(this);

        mScrollView = rootView.findViewById(R.id.scroll_view);
        // Every scroll of the main scroller runs updateScrollProgress.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateScrollProgress());
        mBottomOfArticle = rootView.findViewById(R.id.layout_change_colour2);

        // With DIFFERENT_TREAT_FLASH on, articles opened from the five flash categories start with
        // the comment button hidden.
        if (ArticleDetailsCommons.DIFFERENT_TREAT_FLASH) {
            // Flash categories have no comments.
            if (mOriginalCategory == GraphQLCategories.FLASH_ECO
                    || mOriginalCategory == GraphQLCategories.FLASH_NEWS
                    || mOriginalCategory == GraphQLCategories.FLASH_SPORT
                    || mOriginalCategory == GraphQLCategories.FLASH_GOLF_NEWS
                    || mOriginalCategory == GraphQLCategories.FLASH_GOLF_SPORT) {
                rootView.findViewById(R.id.article_new_comment).setVisibility(View.GONE);
            }
        }

        EditText categoryEdittext = rootView.findViewById(R.id.create_collection_edit_text);
        categoryEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCreateRecipeCollectionViews();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText hoursEdittext = rootView.findViewById(R.id.recipe_set_timer_hours);
        hoursEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps hours to 0 to 99 and replaces non-digit input with 0. setText inside the
                // watcher fires it again, and that second pass finds the value in range and stops.
                // Example: typing 150 leaves 99.
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        int value = Integer.parseInt(text);
                        if (value > 99) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(99));
                        } else if (value < 0) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(0));
                        }
                    } else {
                        ((EditText) rootView.findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(0));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText minsEdittext = rootView.findViewById(R.id.recipe_set_timer_minutes);
        minsEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clamp for minutes, capped at 59: 75 becomes 59.
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        int value = Integer.parseInt(text);
                        if (value > 59) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(59));
                        } else if (value < 0) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(0));
                        }
                    } else {
                        ((EditText) rootView.findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(0));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        UtilsBase.handlePushPopUp(rootView, getActivity());

        return rootView;
    }

    /**
     * Marks the page hidden first, so indexing ends and scroll stats stop. Web views then get code
     * 3, and native ads are destroyed before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        setFragmentVisible(false);
        mScrollView = null;
        handleWebViewLifecycle(3);
        mLifecycleAdHandler.destroy();
        super.onDestroyView();
    }

    /**
     * Binds a loaded row. The first cursor row becomes an Article; when it differs from the
     * current one, every section is rebuilt in turn. An article without a title shows the error
     * view only if its download had issues. Any exception is caught at the end.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if ((loader.getId() == getLoaderId() || loader.getId() == getUrlLoaderId()) && data != null) {
            try {
                Cursor cursor = (Cursor) data;
                // A closed or empty cursor is ignored, so the previous article stays on screen.
                if (cursor.isClosed() || !cursor.moveToFirst()) {
                    return;
                }
                Article article = Article.Companion.newInstance(cursor);

                // Equality is decided by Article.equals; an equal reload leaves the screen
                // untouched.
                if (!(article==null) && !article.equals(mArticle)) {
                    mArticle = article;
                    if ( !(mArticle.getTitle() == null || mArticle.getTitle().isEmpty()) && getView() != null) {
                        getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
                        // Cleared so that only targets registered for this article remain.
                        mSummaryClickable.clear();

                        if (mArticle.isMagazine()) {
                            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = -1;
                            // Magazine images fill the screen below the toolbar and status bar;
                            // the -1 on the line above turns the percent aspect ratio off so this
                            // height applies.
                            getView().findViewById(R.id.image).getLayoutParams().height = UtilsBase.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) - UtilsBase.getStatusBarHeight(getContext());
                        } else if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getType() != null && mArticle.getMainMedia().getType().isVideo()) {
                            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = -1;
                            // Videos, and recipes below, get a height equal to the screen width
                            // divided by their configured ratio.
                            getView().findViewById(R.id.image).getLayoutParams().height = (int) (UtilsBase.getScreenWidth(getContext()) / ArticleDetailsCommons.ARTICLE_DETAILS_VIDEO_MAIN_IMAGE_ASPECT_RATIO);
                        } else if (mArticle.getType() != null && mArticle.getType() == ArticleType.RECIPE) {
                            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = -1;
                            getView().findViewById(R.id.image).getLayoutParams().height = (int) (UtilsBase.getScreenWidth(getContext()) / ArticleDetailsCommons.ARTICLE_DETAILS_RECIPE_MAIN_IMAGE_ASPECT_RATIO);
                        }

                        if(mArticle.getMainMedia() != null && mArticle.getMainMedia().getType()!=MediaType.UNDEFINED) {

                            switch (mArticle.getMainMedia().getType()) {
                                case VIDEO_FENBELIX:
                                case BRIGHTCOVE:
                                    if(mArticle.isMagazine()) {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.view_video_info_magazine_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.GONE);
                                    }
                                    else {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.GONE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                                        String duration = UtilsBase.getDurationString(mArticle.getMainMedia().getDuration());
                                        if(!TextUtils.isEmpty(duration)) {
                                            getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time).setVisibility(View.VISIBLE);
                                          ((TextView) getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time)).setText(duration);
                                        } else {
                                            getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time).setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                case YOUTUBE:
                                case DAILYMOTION:
                                    if(mArticle.isMagazine()) {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.view_video_info_magazine_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.GONE);
                                    }
                                    else {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.GONE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                                    }
                                    // YouTube and Dailymotion always end with the video info
                                    // visible, whether magazine or not.
                                    getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                                    break;
                                case SLIDE_SHOW:
                                case PHOTO:
                                    Image image = mArticle.getMainMedia().getImage();
                                    String caption = mArticle.getMainMedia().getCaption();
                                    String credit = mArticle.getMainMedia().getCredit();
                                    // Same fallback as handleImageFromMedia: a missing main image
                                    // takes the first slideshow image.
                                    if(image==null &&  mArticle.getMainMedia().getSlideShow() != null && mArticle.getMainMedia().getSlideShow().size()>0 && mArticle.getMainMedia().getSlideShow().get(0) != null){
                                        image = mArticle.getMainMedia().getSlideShow().get(0).getImage();
                                    }
                                    if (image != null) {
                                        if(mArticle.isMagazine()) {
                                            getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.GONE);
                                        }

                                        // Caption and credit go into the magazine or the standard
                                        // legend; without either, both legends keep their earlier
                                        // state.
                                        if (!TextUtils.isEmpty(caption) || !TextUtils.isEmpty(credit)) {
                                            if(mArticle.isMagazine()) {
                                                getView().findViewById(R.id.main_media_legend_layout).setVisibility(View.GONE);
                                                getView().findViewById(R.id.main_media_legend_magazine_layout).setVisibility(View.VISIBLE);
                                                if (!TextUtils.isEmpty(caption)) {
                                                    getView().findViewById(R.id.main_media_legend_magazine).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_legend_magazine)).setText(Html.fromHtml(caption));
                                                } else {
                                                    getView().findViewById(R.id.main_media_legend_magazine).setVisibility(View.GONE);
                                                }
                                                if (!TextUtils.isEmpty(credit)) {
                                                    getView().findViewById(R.id.main_media_credit_magazine).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_credit_magazine)).setText(Html.fromHtml(credit));
                                                } else {
                                                    getView().findViewById(R.id.main_media_credit_magazine).setVisibility(View.GONE);
                                                }
                                            } else {
                                                getView().findViewById(R.id.main_media_legend_layout).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.main_media_legend_magazine_layout).setVisibility(View.GONE);
                                                if (!TextUtils.isEmpty(caption) && ArticleDetailsCommons.SHOW_LEGEND_MAIN_MEDIA) {
                                                    getView().findViewById(R.id.main_media_legend).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_legend)).setText(Html.fromHtml(caption));
                                                } else {
                                                    getView().findViewById(R.id.main_media_legend).setVisibility(View.GONE);
                                                }
                                                if (!TextUtils.isEmpty(credit)) {
                                                    getView().findViewById(R.id.main_media_credit).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_credit)).setText(Html.fromHtml(credit));
                                                } else {
                                                    getView().findViewById(R.id.main_media_credit).setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        // Slideshows show a diaporama badge, in the magazine info
                                        // layout for magazines.
                                        if (mArticle.getMainMedia().getType() == MediaType.SLIDE_SHOW) {
                                            if(mArticle.isMagazine()) {
                                                getView().findViewById(R.id.main_diaporma_layout).setVisibility(View.GONE);
                                                getView().findViewById(R.id.view_diaporama_info_magazine_layout).setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                getView().findViewById(R.id.main_diaporma_layout).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.main_media_full_screen).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    break;
                            }
                            handleImageFromMedia((ImageView) getView().findViewById(R.id.image), mArticle.getMainMedia());
                        }
                        else {
                            // Without usable main media, the whole top photo container hides.
                            getView().findViewById(R.id.container_top_photo).setVisibility(View.GONE);
                        }



                        // The progress bar takes the premium drawable for premium articles or
                        // premium users, while restrictions are on.
                        if ((mArticle.isPremium() || UtilsBase.isPremium())) {
                            if (CommonsBase.sIsArticleRestricted) {
                                ProgressBar progressBar = getView().findViewById(R.id.progress_article);
                                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.article_progress_drawable_premium));
                            }
                        }

                        if (mArticle.isPremium() && CommonsBase.sIsArticleRestricted) {
                            if (mArticle.isMagazine()) {
                                getView().findViewById(R.id.article_details_premium_magazine_gfx).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.article_details_premium_gfx).setVisibility(View.GONE);
                            } else {
                                getView().findViewById(R.id.article_details_premium_gfx).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.article_details_premium_magazine_gfx).setVisibility(View.GONE);
                            }
                        }


                        if (mArticle.isMagazine()) {
                            getView().findViewById(R.id.article_magazine_title_layout).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.article_title).setVisibility(View.GONE);
                            ((TextView) getView().findViewById(R.id.article_magazine_title)).setText(Html.fromHtml(mArticle.getTitle()));

                            if (!ArticleCommons.SPECIAL_MADAME_CHANGES) {
                                getView().findViewById(R.id.article_magazine_author_separator_top).setVisibility(View.VISIBLE);
                            }

                            if (!ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                                getView().findViewById(R.id.article_magazine_content_top_margin).setVisibility(View.VISIBLE);
                            }

                            getView().findViewById(R.id.article_separator).setBackgroundColor(UtilsBase.getColor(getResources(), R.color.article_exergue_magazine_separator));
                        } else {
                            getView().findViewById(R.id.article_magazine_title_layout).setVisibility(View.GONE);
                            getView().findViewById(R.id.article_title).setVisibility(View.VISIBLE);
                            ((TextView) getView().findViewById(R.id.article_title)).setText(Html.fromHtml(mArticle.getTitle()));
                        }


                        if (!TextUtils.isEmpty(mArticle.getSubTitle())) {
                            TextView chapeau = (TextView) getView().findViewById(R.id.article_snippet);
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                chapeau.setVisibility(View.GONE);
                                chapeau = (TextView) getView().findViewById(R.id.article_snippet_after_author);
                            }
                            chapeau.setVisibility(View.VISIBLE);

                            int fontSizeIndex = UtilsBase.getFontSizeIndex(getActivity());
                            chapeau.setTextSize(CommonsBase.FONT_SIZES[fontSizeIndex][0] * ArticleDetailsCommons.TEXT_SNIPPET_MULTIPLIER);
                            chapeau.setLineSpacing(UtilsBase.getLineSpacing(fontSizeIndex, getResources()), 1.f);

                            chapeau.setText(ArticleBodyBuilder.applyStyleForLinks(getActivity(), mArticle.getSubTitle(), false));
                            chapeau.setLinksClickable(true);
                            chapeau.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            getView().findViewById(R.id.article_snippet).setVisibility(View.GONE);
                            getView().findViewById(R.id.article_snippet_after_author).setVisibility(View.GONE);
                        }

                        getView().findViewById(R.id.article_button_live_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.article_button_topic).setOnClickListener(this);
                        getView().findViewById(R.id.article_button_lnk).setOnClickListener(this);
                        getView().findViewById(R.id.article_button_live).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() instanceof ArticleFragmentHostActivity) {
                                    ((ArticleFragmentHostActivity) getActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "liveEvent");
                                }
                            }
                        });

                        // Ad bloc ids come from the article's ads id, the default one when it is
                        // empty, or a fixed test id in preprod builds.
                        String adId = mArticle.getAdsId();
                        if (TextUtils.isEmpty(adId)) {
                            adId = AdsUtils.getDefaultAdsId();
                        }
                        if (CommonsBase.IS_PREPROD) {
                            adId = "lefigaro_test-articles";
                        }
                        String pavId = AdsUtils.getAdsBlocId(adId, 2);
                        String moddId = AdsUtils.getAdsBlocId(adId, 4);
                        String moddId2 = AdsUtils.getAdsBlocId(adId, 2);
                        String bannId = AdsUtils.getAdsBlocId(adId, 1);
                        mSmartDiaporamaId = "";
                        if (AdsCommons.sAdsInDiaporama) {
                            mSmartDiaporamaId = AdsUtils.getAdsBlocId(adId, 0);
                        }

                        // Articles opened from category 74100 get no ads
                        if (mOriginalCategory == GraphQLCategories.PREMIUM) {
                            mSmartDiaporamaId = "";
                            pavId = "";
                            moddId = "";
                            moddId2 = "";
                            bannId = "";
                        }


                        // Old banners and web views are released before the body is rebuilt, so
                        // nothing from the previous article keeps running.
                        mLifecycleAdHandler.destroyAllBanners((ViewGroup) getView().findViewById(R.id.layout_change_colour));

                        handleWebViewLifecycle(3);

                        // The body is built for articles with parts, for recipes and for hotels. A
                        // builder result of 100 together with a paywall hides the body container.
                        // The paywall block is chosen right after.
                        if ((mArticle.getParts() != null && mArticle.getParts().size() > 0) || mArticle.getType() == ArticleType.RECIPE || mArticle.getType() == ArticleType.HOTEL) {
                            ArticleBodyBuilder articleBodyBuilder = new ArticleBodyBuilder(mArticle, mArticleFrom, pavId, moddId, moddId2, mSmartDiaporamaId, this);
                            int percentage = articleBodyBuilder.build((ViewGroup) getView().findViewById(R.id.container_dynamic_content), mArticle.getParts(), true, false);
                            getView().findViewById(R.id.container_dynamic_content).setVisibility(percentage == 100 && mArticle.isPremium() && !UtilsBase.canShowRestrictedContent() ? View.GONE : View.VISIBLE);
                            processRestrictionBlock();
                        } else {
                            getView().findViewById(R.id.container_dynamic_content).setVisibility(View.GONE);
                        }

                        // The top banner needs a network, ads allowed, a non-empty banner id, an
                        // article that accepts ads and both configuration switches; it then
                        // replaces the separator. Without it the separator shows, except for
                        // hotels.
                        if (UtilsBase.isNetworkAvailable(getActivity())
                                && AdsUtils.canShowAds()
                                && !TextUtils.isEmpty(bannId)
                                && mArticle.canDisplayAds()
                                && CommonsBase.sConfiguration.isNexusEnable()
                                && CommonsBase.sConfiguration.isBannerArticleEnable()) {
                            getView().findViewById(R.id.article_separator).setVisibility(View.GONE);
                            ((ViewGroup) getView().findViewById(R.id.banner_ad)).removeAllViews();
                            ArticleBodyBuilder.createAdsBlock((ViewGroup) getView().findViewById(R.id.banner_ad), bannId, 1, mArticle, this, 1);
                        } else {
                            ((ViewGroup) getView().findViewById(R.id.banner_ad)).removeAllViews();
                            getView().findViewById(R.id.article_separator).setVisibility(View.VISIBLE);
                            if(mArticle.getType() == ArticleType.HOTEL){
                                getView().findViewById(R.id.article_separator).setVisibility(View.GONE);
                            }
                        }


                        // Most section helpers below read mArticle and hide their block when it
                        // lacks the data.
                        processArticleType();

                        proceedWithSummary();

                        processRecommendedArticles();

                        proceedWithComments();

                        handleElectionWidget();

                        proceedWithTags();

                        proceedWithHotTags();

                        proceedWithOtherApps();

                        proceedWithPoll();

                        proceedWithThm();

                        proceedWithPartner();


                        String authors = mArticle.getAuthorsString();

                        // The favourite state is read from the database on each bind, so the
                        // button matches what is stored.
                        boolean isFavorite = ArticleDirectDatabase.isArticleFavourite(getActivity(), mArticle.getId());
                        getView().findViewById(R.id.article_new_favourite).setSelected(isFavorite);

                        long dateModified = mArticle.getModifiedTimestamp();
                        long dateCreated = mArticle.getCreatedTimestamp();

                        // Missing dates fill from each other: created 0 and modified T give T for
                        // both; when both are 0, the date is hidden.
                        if (dateModified == 0) {
                            dateModified = dateCreated;
                        }

                        if (dateCreated == 0) {
                            dateCreated = dateModified;
                        }

                        // Restore mode: the subscription controls reflect saved preferences
                        // without sending stats.
                        handleAuthor(true, "");
                        handleChef(true, "");

                        // The byline hides without authors, and for recipes whose chef byline was
                        // already set in proceedWithRecipe. Partner articles other than hotels use
                        // the partner byline; multi-author articles list all but the last author,
                        // then the last.
                        if (TextUtils.isEmpty(authors) || ((mArticle.getType() == ArticleType.RECIPE && mArticle.getRecipe() != null && !TextUtils.isEmpty(mArticle.getRecipe().getChef())))) {
                            getView().findViewById(R.id.article_authors).setVisibility(View.GONE);
                            getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.GONE);
                        } else {
                            if (mArticle.isPartnerArticle() && mArticle.getType() != ArticleType.HOTEL) {
                                getView().findViewById(R.id.article_authors).setVisibility(View.GONE);
                                getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.VISIBLE);
                                ((TextView) getView().findViewById(R.id.article_authors_partner)).setText(getString(R.string.author_partner, authors));
                            } else {
                                getView().findViewById(R.id.article_authors).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.GONE);
                                if (mArticle.isMultiAuthor()) {
                                    ((TextView) getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_multi, getString(R.string.author_color), mArticle.getAuthorsWithoutLast(), mArticle.getLastAuthor())));
                                } else {
                                    ((TextView) getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_single, getString(R.string.author_color), authors)));
                                }
                            }
                        }

                        proceedWithRecipe();

                        getView().findViewById(R.id.article_details_madame_layout).setVisibility(mArticle.isMadameDomain() && ArticleCommons.SPECIAL_CUISINE_CHANGES ? View.VISIBLE : View.GONE);

                        ((TextView) getView().findViewById(R.id.article_new_share_text)).setText(mArticle.getShareCount() > 0 ? "+" + mArticle.getShareCount() : "");
                        ((TextView) getView().findViewById(R.id.article_new_comment_text)).setText(mArticle.getCommentCount() > 0 ? "+" + mArticle.getCommentCount() : "");

                        ((TextView) getView().findViewById(R.id.article_comment_button_text)).setText(mArticle.getCommentCount() > 0 ? getString(R.string.article_comments, mArticle.getCommentCount()) : getString(R.string.article_no_comments));

                        // The no-comment notice picks its wording by whether the article is a
                        // recipe and whether comments are allowed.
                        if (mArticle.getCommentCount() > 0) {
                            getView().findViewById(R.id.article_no_comments_layout).setVisibility(View.GONE);
                        } else {
                            getView().findViewById(R.id.article_no_comments_layout).setVisibility(View.VISIBLE);
                            int info;
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                info = mArticle.isCommentAllowed() ? R.string.article_recipe_no_comments_info : R.string.article_recipe_no_comments_possible;
                            } else {
                                info = mArticle.isCommentAllowed() ? R.string.article_no_comments_info : R.string.article_no_comments_possible;
                            }
                            ((TextView) getView().findViewById(R.id.article_no_comments_info)).setText(info);
                        }

                        // Recipes show no date. Other articles show the creation time, plus the
                        // update time when it is later.
                        if (dateCreated > 0 && mArticle.getType() != ArticleType.RECIPE) {
                            if (dateModified > dateCreated) {
                                ((TextView) getView().findViewById(R.id.article_date)).setText(getString(R.string.new_article_date_created_updated, getFormattedDate(dateCreated), getFormattedDate(dateModified)));
                            } else {
                                ((TextView) getView().findViewById(R.id.article_date)).setText(getString(R.string.new_article_date_created, getFormattedDate(dateCreated)));
                            }
                        } else {
                            getView().findViewById(R.id.article_date).setVisibility(View.GONE);
                        }

                        proceedWithHotel();

                        // Related articles suggestion
                        if (mArticle.isMagazine()) {
                            // Magazines get a suggested article; other articles get cross links.
                            proceedWithSuggestedArticlesCall();
                        } else {
                            proceedWithCrossLinkCall();
                        }

                        if (ArticleCommons.SPECIAL_MADAME_CHANGES) {
                            getView().findViewById(R.id.article_madame_bottom_line).setVisibility(View.VISIBLE);
                        }

                        // The spinner hides 50 ms after the body becomes visible, and only if the
                        // view still exists then.
                        getView().findViewById(R.id.container_article_body).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().findViewById(R.id.progressContainer).setVisibility(View.GONE);
                                }
                            }
                        }, 50);
                        getView().findViewById(R.id.container_article_body).setVisibility(View.VISIBLE);

                        // The page becomes visible when it is the host's current position or the
                        // fragment is tagged article; the cast requires ArticleActivity as host.
                        if (((ArticleActivity) getActivity()).getCurrentPosition() == mPosition || (!TextUtils.isEmpty(getTag()) && getTag().equals("article"))) {
                            setFragmentVisible(true);
                        }

                        if (mArticle.getType() == ArticleType.LIVE) {
                            UtilsBase.getColor(getResources(), R.color.live_color);
                            getView().findViewById(R.id.article_button_live_layout).setVisibility(View.VISIBLE);
                            // A live article opened directly opens its live page once, 50 ms
                            // later; the host flag stops it reopening on rebinds.
                            if (((ArticleActivity) getActivity()).getArticleId() != null && ((ArticleActivity) getActivity()).getArticleId().equals(mArticle.getId()) && !((ArticleActivity) getActivity()).wasDirectArticleOpened()) {
                                ((ArticleActivity) getActivity()).setDirectArticleOpened();
                                getView().findViewById(R.id.article_button_live).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            ((ArticleFragmentHostActivity) getActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "liveEvent");
                                        }
                                    }
                                }, 50);
                            }
                        }

                        if (mArticle.getType() == ArticleType.TOPIC) {
                            getView().findViewById(R.id.article_button_topic_layout).setVisibility(View.VISIBLE);
                        }

                        ((ViewGroup) getView().findViewById(R.id.report_issue_after_bottom_ads)).removeAllViews();
                        ((ViewGroup) getView().findViewById(R.id.report_issue_before_bottom_ads)).removeAllViews();

                        // The report-mistake view goes before or after the bottom ads as
                        // configured; both slots are emptied first.
                        if (mArticle.canShowReportMistakeInBodyOfArticle(getActivity())) {
                            ((ViewGroup) getView().findViewById(!CommonsBase.sConfiguration.isReportIssueAfterBottomAds() ? R.id.report_issue_before_bottom_ads : R.id.report_issue_after_bottom_ads)).addView(LayoutInflater.from(getActivity()).inflate(R.layout.view_new_article_report_issue, null));
                            getView().findViewById(R.id.article_button_report_issue).setOnClickListener(this);
                        }

                        getView().findViewById(R.id.article_more_report_layout).setVisibility(mArticle.canShowReportMistakeInBodyOfArticle(getActivity()) ? View.VISIBLE : View.GONE);

                        // Final steps: countdown, toolbar, then the view stat now that the article
                        // is bound.
                        possiblyStartHalfSubscriptionFragment();

                        setToolbar();

                        sendStat();
                    } else if (mArticle.getHadIssuesDuringDownloading()) {
                        getView().findViewById(R.id.article_error_occured).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any exception stops binding at the step where it happened and leaves the view
                // partly filled. It is forwarded only when the application implements
                // LeFenbelixApplicationInterface; otherwise it is silently dropped.
                if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(e);
                }
            }
        }
    }

    /**
     * Resets the per-start flags, recomputes sizes, retries the view stat, and resumes ads, web
     * views (code 1) and both countdowns; onStop undoes the running parts.
     */
    @Override
    public void onStart() {
        super.onStart();
        mRestrictionBlockStatWasSend = false;
        mCanSendStat = true;
        setDimensionsData();
        setCreateRecipeCollectionViews();
        sendStat();
        mLifecycleAdHandler.resume();
        handleWebViewLifecycle(1);
        possiblyStartHalfSubscriptionFragment();
        possiblyStartRecipeTimer();
    }

    /**
     * Pauses ads and web views (code 2) and removes both one-second ticks; the recipe timer itself
     * stays stored in preferences and its alarm stays set.
     */
    @Override
    public void onStop() {
        super.onStop();
        mLifecycleAdHandler.pause();
        handleWebViewLifecycle(2);
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mRecipeTimerHandler.removeCallbacks(mRecipeTimerRunnable);
    }

    /**
     * Missing keys default to 0 for position and origin, null for id and URL, -1 for the category
     * and 0 for the position type.
     */
    @Override
    protected void populateArguments(Bundle arguments) {
        mPosition = arguments.getInt("position");
        mId = arguments.getString("article_id");
        mUrl = arguments.getString("url");
        mOriginalCategory = arguments.getLong("original_category", -1);
        mArticlePositionType = arguments.getInt("article_position_type", 0);
        mArticleFrom = arguments.getInt("articles_from");
    }

    /**
     * Public hook that registers the view a summary header scrolls to; empty texts are ignored,
     * and a repeated text replaces the earlier target.
     */
    public void putSummaryHeader(String text, View summary) {
        if (!TextUtils.isEmpty(text)) {
            mSummaryClickable.put(text, summary);
        }
    }

    /**
     * Example: position -1 gives 4000, position 0 gives 4001, position 5 gives 4006.
     */
    private int getLoaderId() {
        return mPosition == -1 ? 4000 : 4000 + mPosition + 1;
    }

    /**
     * Writes the same keys as newInstance, so restoreState can reuse populateArguments.
     */
    @Override
    protected void saveState(Bundle outState) {
        outState.putString("article_id", this.mId);
        outState.putString("url", this.mUrl);
        outState.putLong("original_category", mOriginalCategory);
        outState.putInt("article_position_type", mArticlePositionType);
        outState.putInt("position", this.mPosition);
        outState.putInt("articles_from", this.mArticleFrom);
    }

    /**
     * The host tells the page whether it is current. Showing resets the bottom stat, starts
     * indexing, fetches Taboola and the audience, and sends the view stat. Hiding re-arms the view
     * and paywall stats and ends indexing.
     */
    @Override
    public void setFragmentVisible(boolean isVisible) {
        mIsFragmentVisible = isVisible;
        if (isVisible) {
            mBottomStatWasSent = false;
            startIndexing();
            loadTaboola();
            loadOnePlusXAudience();
            sendStat();
        } else {
            mCanSendStat = true;
            mRestrictionBlockStatWasSend = false;
            stopIndexing();
        }
    }

    /**
     * Opens the middle partner's link; this listener is only set when that link is non-empty.
     */
    private void openPartnerLink(View v) {
        UtilsBase.openBrowser(getActivity(), mArticle.getPartnerNew().getMiddlePartner().getLink());
    }

    /**
     * Opens the timer setup panel pre-filled from a count of seconds and stores instruction as the
     * step. Example: 5400 gives 1 hour and 30 minutes, and leftover seconds are dropped. When
     * hasS() holds and exact alarms are not allowed, the exact-alarm settings screen opens instead
     * and nothing else happens.
     */
    public void showRecipeTimerDialog(String instruction, int remaining) {
        if (getView() != null && getActivity() != null) {
            // "alarm" is the value of Context.ALARM_SERVICE.
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService("alarm");
            if (alarmManager != null) {
                if (UtilsBase.hasS() && !alarmManager.canScheduleExactAlarms()) {
                    Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    getActivity().startActivity(intent);
                } else {
                    getView().findViewById(R.id.recipe_set_timer_layout).setVisibility(View.VISIBLE);
                    mRecipeStepTimer = instruction;
                    int minutes = (remaining / 60) % 60;
                    int hours = remaining / 3600;

                    ((EditText) getView().findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(hours));
                    ((EditText) getView().findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(minutes));
                }
            }
        }
    }

    public LifecycleAdHandler getNativeAdHandler() {
        return mLifecycleAdHandler;
    }

    /**
     * Nothing to release: the row is copied into mArticle when it loads, and the cursor is not
     * kept.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The snackbar goes into the container, placed using the bottom bar id.
     */
    public void showSnackMessage(String text) {
        if (getView() != null) {
            // Create the snackbar
            UtilsBase.showNewSnack(getActivity(), getView().findViewById(R.id.container), R.id.view_article_bottom_bar, 0, text);
        }
    }

    /**
     * Forwards the error to the application handler when it is an Exception and the application
     * implements the interface; ad error stat 6 is sent with the error text whenever an activity
     * exists.
     */
    @Override
    public void onRecommendationsFailed(Throwable throwable) {
        if (getActivity() != null) {
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface && throwable instanceof Exception) {
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(((Exception) throwable));
            }

            Map<String, Object> data = new HashMap<>();
            data.put("ad_provider", "Taboola");
            data.put("placement_id", "Article");
            data.put("ad_error_code", throwable.toString());

            StatsManager.handleStat(getActivity(), 6, data);
        }
    }

    /**
     * Keeps only the items for the placement requested in loadTaboola, then draws them.
     */
    @Override
    public void onRecommendationsFetched(TBRecommendationsResponse response) {
        mTaboolaItems = TaboolaUtils.getTaboolaItems(response, "Below Article App Feed Thumbnails X");
        proceedWithTaboolaRecommendationsSuccess();
    }

    @Override
    public void setOnePlusXAudience(Map<String, String> properties) {
        mOnePlusXAudience = properties;
    }

    public Map<String, String> getOnePlusXAudience() {
        return mOnePlusXAudience;
    }

    /**
     * Restoration reads the keys that saveState wrote.
     */
    @Override
    protected void restoreState(Bundle data) {
        populateArguments(data);
    }

    /**
     * Installs the recommendation listener as soon as the view exists, before any article is
     * bound.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecommendationsList recommendations = view.findViewById(R.id.recommendations_list);
        recommendations.setOnRecommendationClickListener(mOnRecommendationClickListener);
    }

    /**
     * Paired with wasRecipeIngredientsCopied; the flag lasts only as long as this fragment
     * instance.
     */
    public void setWasRecipeIngredientsCopied(boolean value) {
        mWasRecipeIngredientsCopied = value;
    }

    public void setWasRecipeIngredientsExpanded(boolean value) {
        mWasRecipeIngredientsExpanded = value;
    }

    public boolean wasRecipeIngredientsCopied() {
        return mWasRecipeIngredientsCopied;
    }

    public boolean wasRecipeIngredientsExpanded() {
        return mWasRecipeIngredientsExpanded;
    }
}
