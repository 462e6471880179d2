/*
 * Abstract base fragment that shows one home-page section as a vertical RecyclerView of cards. A
 * CursorLoader over the section table for mCategoryId feeds onLoadFinished, which rebuilds mItems
 * and then runs, in order, the subclass hook handleMainLoaderItems, addAds, formatEvents,
 * addFavouriteBloc and the rate-me insertion before notifying HPAdapter. HPAdapter maps each
 * HPItemType to a card type, inflates a phone or tablet layout (subclasses may supply their own
 * through getViewId, fillView and bindView) and binds it with the proceedWith* helpers. Horizontal
 * strips are handled by nested adapters that read the same fragment state: mTaboolaItems,
 * mFavourites and mFlashes, the last two delivered by extra loaders. Lifecycle callbacks pause and
 * resume ads, web views, the shimmer placeholder, app indexing and a download-error receiver, and
 * onStart may schedule a refresh of stale sections.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.squareup.picasso.Picasso;
import com.taboola.android.api.TBPlacementRequest;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TBRecommendationsRequest;
import com.taboola.android.api.TBRecommendationsResponse;
import com.taboola.android.api.TBTextView;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.SectionInfo;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBaseLinkProfile;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleInternalType;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.graphql.LinkProfile;
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject;
import fr.fentefen.lefigarov3.data.model.graphql.TopicFirstItem;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionItem;
import fr.fentefen.lefigarov3.data.model.helper.SectionUpdate;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.OnePlusXStats;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLSearchWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLTagWorker;
import fr.fentefen.lefigarov3.helpers.BannerHostListener;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.FlashHost;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.MainActivityInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SnackMessageSimplified;
import fr.fentefen.lefigarov3.ui.fragments.helpers.HpFragmentContainer;
import fr.fentefen.lefigarov3.ui.fragments.helpers.SearchSentence;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.LiveHostChild;
import fr.fentefen.lefigarov3.ui.views.transformation.CircleTransform;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.QCMUtils;
import fr.fentefen.lefigarov3.utils.RateMeUtils;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.AD_SLOT;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.ENSEMBLE_MORE_ITEMS;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.ENSEMBLE_NORMAL_ITEM;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.EVENT_NORMAL;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.EVENT_PUSH;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.FAVOURITE;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.FLASH;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.GALLERY;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.GALLERY_SINGLE_ITEM;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.KIOSK;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.LINK;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.RATE_ME;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.SEARCH_LOADING;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.TABOOLA_AD;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.TOPIC_FIRST_ITEM_MAGAZINE;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.ZOOM;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.ZOOM_PARTNER;
import static fr.fentefen.lefigarov3.data.model.graphql.HPItemType.ZOOM_SINGLE_ITEM;

/**
 * Base fragment showing a home page section.
 */

@SuppressWarnings({"unused", "UnusedAssignment", "SameParameterValue", "WeakerAccess"})
public abstract class HPFragment extends BaseFragment implements
        TBRecommendationRequestCallback, LoaderManager.LoaderCallbacks<Cursor>, SectionUpdate,
        OnePlusXHostListener {

    // When the previous item has one of these types, HPAdapter.separatorVisible hides the
    // separator of the following card. For example, a card placed right after a ZOOM strip or a
    // KIOSK block is drawn without its top separator line.
    protected static final List<HPItemType> ITEMS_AFTER_NO_SEPARATOR = new ArrayList<>(Arrays.asList(
            GALLERY, ZOOM, ZOOM_PARTNER, ZOOM_SINGLE_ITEM, GALLERY_SINGLE_ITEM, KIOSK, TOPIC_FIRST_ITEM_MAGAZINE
    ));
    // Types that getPossibleItemPosition steps over, so that an item inserted at a fixed index
    // (the rate-me widget) never lands inside a run of ensemble or event items. The inserted item
    // goes just after the run instead.
    protected static final List<HPItemType> ITEMS_BEFORE_NOT_DIVIDING = new ArrayList<>(Arrays.asList(
            ENSEMBLE_NORMAL_ITEM, ENSEMBLE_MORE_ITEMS, EVENT_NORMAL
    ));
    // Minutes during which onBindTaboola reuses the last non-empty recommendation list instead of
    // sending a new request.
    private static final int TABOOLA_MAX_CACHE = 30;
    // Sub-view ids filled in order by the CARD_TYPE_PELLICULE_MULTI binding. With more than four
    // articles, only the first four are shown.
    private static final int[] PELLICULE_ARTICLES = new int[]{
            R.id.article_1, R.id.article_2, R.id.article_3, R.id.article_4
    };
    // Sub-view ids of the flash card, filled from mFlashes. The length of this array also sets the
    // LIMIT of the flash loader query, so the loader never returns more rows than there are slots.
    private static final int[] FLASH_ARTICLES = new int[]{
            R.id.flash_1, R.id.flash_2, R.id.flash_3
    };
    // Section id. It selects the loader URI and loader id, the ads category, the pull-to-refresh
    // behaviour and many special cases compared against GraphQLCategories constants. It is read
    // from the arguments or the saved state in populateArguments.
    protected long mCategoryId;
    // Favourite items delivered by loader 13000, capped at five in onLoadFinished. The favourites
    // bloc is only inserted when this holds at least three items.
    protected List<HPItem> mFavourites = new ArrayList<>();
    // Set when loader 13000 returned more than five usable rows. FavouritesAdapter then adds one
    // trailing "see more" card.
    protected boolean mIsMoreFavourites = false;
    // Width in pixels available to card images: the screen width minus the side margin on both
    // sides, computed in defineCardsMargin. The Taboola thumbnail size and the ad width are
    // derived from it.
    protected int mImageWidth;
    // Ordered list backing HPAdapter. It is rebuilt on every main-loader delivery and edited
    // afterwards by addAds, formatEvents, hideSection, hideEvent, updateSection and click
    // handlers. Any change made after the list is on screen must be paired with the matching
    // notify call, or the RecyclerView gets out of sync.
    protected List<HPItem> mItems = new ArrayList<>();
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    // Created in onActivityCreated; it stays null before that. It is used unguarded by hideEvent,
    // hideSection, updateSection and onLoadFinished, which all run only after view creation.
    protected HPAdapter mAdapter;
    // Created lazily the first time a favourites card view is created, then shared by every
    // favourites card. onLoadFinished refreshes it when loader 13000 delivers.
    protected FavouritesAdapter mFavouriteAdapter;
    // Built in onActivityCreated, registered in onStart and unregistered in onStop, so it listens
    // only while the fragment is started.
    private BroadcastReceiver mFeedbackReceiver;
    // Whether the section is the one currently shown. It starts and stops app indexing and is
    // saved with the instance state.
    private boolean mIsFragmentVisible;
    // Pagination guard. It is set when the search-loading card is bound and a worker is scheduled,
    // and cleared on the next main-loader delivery. Rebinding the spinner card in between
    // therefore schedules no second request.
    private boolean mIsLoading = false;
    // Set in onCreateView when at least one hot tag was laid out. resetView uses it to choose
    // between the hot-tags view and the empty view.
    private boolean mIsThereAnyHotTagsToShow = false;
    // Horizontal margin that centres tablet cards in landscape; 0 in portrait.
    // onViewAttachedToWindow applies it.
    private int mCardsMargin = 0;
    // Null until the first Taboola response. After a response it holds the items of the single
    // placement, possibly an empty list.
    private List<TaboolaItem> mTaboolaItems = null;
    // Updated only when a response brings at least one item. An empty response therefore leaves
    // the previous timestamp in place.
    private long mTaboolaResponseTime = 0;  // time at which [mTaboolaItems] was received
    // Replaced each time a Taboola card view is created. Only the latest instance receives
    // notifyDataSetChanged from proceedWithTaboolaItems.
    private TaboolaAdapter mTaboolaAdapter = null;
    // Passed to every ad load. It is resumed in onStart, paused in onStop and destroyed in
    // onDestroyView, so loaded banners follow the fragment lifecycle.
    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();
    // True between onStart and onStop. handleShimmerAnimation only animates the placeholder while
    // this is true.
    private boolean mIsStarted = false;
    // Becomes true once the main list contains a FLASH item. onCreateLoader only builds the flash
    // loader (id 11000) when it is set.
    private boolean mFlashesSection = false;
    // Flash articles read by loader 11000, at most FLASH_ARTICLES.length of them, bound by the
    // flash card.
    private List<ArticleBase> mFlashes = new ArrayList<>();
    // Message queued by fragmentShouldDisplayToastOnStart. It is shown once at the next onStart
    // and then cleared.
    private String mOnStartTextToast = null;

    // ONE PLUS X
    private Map<String, String> mOnePlusXAudience;

    // Inserts one data-less FAVOURITE item when none is present yet, the list is not empty, there
    // are at least three favourites, and the user has not closed the bloc (the preference defaults
    // to visible). The configured position is clamped to the list: a negative value or one past
    // the end appends. For example, with ten items a configured 4 gives index 4, while 25 or -1
    // gives index 10. shouldNotifyAdapter is false from the main loader path, because
    // notifyDataSetChanged follows there.
    private void addFavouriteBloc(boolean shouldNotifyAdapter) {
        if (getPositionOfHPItemType(FAVOURITE) == -1 && mItems.size() > 0 && mFavourites.size() >= 3
                && getActivity() != null &&
                getActivity().getSharedPreferences("com.lefigaro.recipe.data", Context
                        .MODE_PRIVATE).getBoolean("com.lefigaro.recipe.data.favourites_visible",
                        true)) {
            // A negative configured position means "append at the end".
            int pos = CommonsBase.sConfiguration.getFavouriteBlocPosition();
            if (pos < 0) {
                pos = mItems.size();
            } else if (pos > mItems.size()) {
                // if the position is too high
                pos = mItems.size();
            }
            // The item carries no data. Its card binds to mFavouriteAdapter, which reads
            // mFavourites directly.
            mItems.add(pos, new HPItem(FAVOURITE, null, null, null, null, null, null, null));
            if (mAdapter != null && shouldNotifyAdapter) {
                mAdapter.notifyItemInserted(pos);
            }
        }
    }

    // Fills an EVENT_PUSH card from the static event map keyed by remote id. If the id is not in
    // the map, the view is left untouched. The click listener stores the subscription, subscribes
    // to the push topic, sends a stat, removes the card and confirms with a snack.
    private void bindEvent(View parentView, final String remoteId) {
        final Event event = ArticleCommons.sEvents.get(remoteId);
        if (event != null) {
            ((TextView) parentView.findViewById(R.id.push_title)).setText(event.getTitle());

            // The image URL is requested at the card's fixed dimension size. Without an image the
            // view is hidden, so a recycled card shows no stale picture.
            if (!TextUtils.isEmpty(event.getImage())) {
                parentView.findViewById(R.id.push_image).setVisibility(View.VISIBLE);
                UtilsBase.setImage((ImageView) parentView.findViewById(R.id.push_image), UtilsBase
                        .buildImageUrl(event.getImage(), getResources().getDimensionPixelSize(R
                                        .dimen.new_card_push_image_width),
                                getResources().getDimensionPixelSize(R.dimen
                                        .new_card_push_image_height), false, true), false);
            } else {
                parentView.findViewById(R.id.push_image).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(event.getInfo())) {
                parentView.findViewById(R.id.push_info).setVisibility(View.VISIBLE);
                ((TextView) parentView.findViewById(R.id.push_info)).setText(event.getInfo());
            } else {
                parentView.findViewById(R.id.push_info).setVisibility(View.GONE);
            }

            // The same listener is attached either to the button or to the whole card, depending
            // on which one is made clickable below.
            OnClickListener listener = v -> {

                // The stored set is copied into a new TreeSet before anything is added. The
                // instance returned by getStringSet must not be modified, and a new instance is
                // needed for the change to be saved.
                Set<String> set = new TreeSet<>(getActivity().getSharedPreferences(
                        "com.lefigaro.recipe.settings", Context
                        .MODE_PRIVATE).getStringSet("com.lefigaro.recipe.settings.events_subscribed", new TreeSet<>()));
                // Ignores a second tap on an already subscribed event, and events that were
                // dropped from the map in the meantime.
                if (!set.contains(remoteId) && ArticleCommons.sEvents.containsKey(remoteId)) {
                    set.add(remoteId);
                    // commit writes synchronously. formatEvents on the next load then already sees
                    // the id and drops the card.
                    getActivity().getSharedPreferences("com.lefigaro.recipe.settings",
                            Context.MODE_PRIVATE)
                            .edit().putStringSet("com.lefigaro.recipe.settings.events_subscribed", set)
                            .commit();

                    // The topic name is the events prefix followed by the remote id. The same
                    // string is logged as topic_value.
                    BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_EVENTS
                            + remoteId, true);
                    Map<String, Object> extraStats = new HashMap<>();
                    extraStats.put("event_name", ArticleCommons.sEvents.get
                            (remoteId).getTitle());
                    extraStats.put("topic_value", CommonsBase.GCM_PREFIX_EVENTS
                            + remoteId);
                    extraStats.put("is_subsribe", true);

                    StatsManager.handleStat(getActivity(), 35, extraStats);

                    // Removes the card from mItems at once instead of waiting for the next load.
                    hideEvent(remoteId);

                    showSnack(getString(R.string.event_subscribe_snack, ArticleCommons.sEvents.get
                            (remoteId).getTitle()));
                }

            };

            // With button text, only the button is clickable and the card body is not. Without it,
            // the whole card becomes the click target. Both views are reset each time because card
            // views are recycled.
            if (!TextUtils.isEmpty(event.getButton())) {
                parentView.findViewById(R.id.push_button_layout).setVisibility(View.VISIBLE);
                ((TextView) parentView.findViewById(R.id.push_button)).setText(event.getButton());
                parentView.findViewById(R.id.push_button).setClickable(true);
                parentView.findViewById(R.id.push_main_clickable).setClickable(false);
                parentView.findViewById(R.id.push_button).setOnClickListener(listener);
            } else {
                parentView.findViewById(R.id.push_button_layout).setVisibility(View.GONE);
                parentView.findViewById(R.id.push_button).setClickable(false);
                parentView.findViewById(R.id.push_main_clickable).setClickable(true);
                parentView.findViewById(R.id.push_main_clickable).setOnClickListener(listener);
            }

        }
    }

    // In landscape the margin is half the difference between screen width and height, so the
    // content column is as wide as the screen is tall. For example, 1920x1080 gives a margin of
    // 420 and mImageWidth 1080. In portrait the margin is 0 and mImageWidth is the full width. It
    // is called from onStart and onConfigurationChanged.
    private void defineCardsMargin() {
        if (UtilsBase.isLandscapeOrientation(getActivity())) {
            mCardsMargin = (UtilsBase.getScreenWidth(getActivity()) - UtilsBase
                    .getScreenHeight(getActivity())) / 2;
        } else {
            mCardsMargin = 0;
        }
        mImageWidth = UtilsBase.getScreenWidth(getActivity()) - mCardsMargin * 2;
    }

    // Builds the app-indexing view action for this section's name and URL. It returns null when
    // the category has no name, and startIndexing and stopIndexing then do nothing.
    private Action getAction() {
        String name = ArticleDirectDatabase.getCategoryName(getActivity(),
                mCategoryId);
        if (!TextUtils.isEmpty(name))
            return new Action.Builder("ViewAction")
                    .setObject(name, "http://news.example/section/" + mCategoryId)
                    .build();

        return null;
    }

    // Collects, in display order, the ids of every article-type entry: the single article, the
    // article lists, and the articles inside mixed content. The article screen receives this array
    // so the reader can move between the section's articles. Entries whose type is not an article
    // are skipped; duplicates are kept.
    private String[] getArticlesToOpen() {
        List<String> ids = new ArrayList<>();
        for (HPItem item : mItems) {
            // An item may carry a single article and an article list at the same time, so each
            // source is checked independently.
            if (item.getArticle() != null && item.getArticle().getType().isArticle()) {
                ids.add(item.getArticle().getId());
            }
            if (item.getArticles() != null) {
                for (ArticleBase article : item.getArticles()) {
                    if (article != null && article.getType().isArticle()) {
                        ids.add(article.getId());
                    }
                }
            }
            // Mixed-content entries may be links with no article; only entries with an article
            // base count.
            if (item.getOtherHpItemObject() != null && item.getOtherHpItemObject().getMixedContent() != null) {
                for (ArticleBaseLinkProfile baseLinkProfile : item.getOtherHpItemObject().getMixedContent()) {
                    if (baseLinkProfile.getArticleBase() != null && baseLinkProfile.getArticleBase().getType().isArticle()) {
                        ids.add(baseLinkProfile.getArticleBase().getId());
                    }
                }
            }
        }
        return ids.toArray(new String[ids.size()]);

    }

    // Returns the category URL stored in the database, or a fixed home address when it is empty.
    // It serves as the page context for Taboola and banner requests.
    private String getCategoryUrl() {
        String url = ArticleDirectDatabase.getCategoryUrl(getActivity(),
                mCategoryId);
        if (TextUtils.isEmpty(url)) {
            return "http://www.news.example/";
        }
        return url;
    }

    // Finds the first entry equal to the given item using equals. Returns -1 for null or when the
    // item is absent.
    private int getItemPosition(HPItem item) {
        if (item != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).equals(item)) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Same lookup as getCategoryUrl, but an empty URL falls back to the default URL from UtilsBase
    // used for the audience fetch.
    private String getOnePlusCategoryUrl() {
        String url = ArticleDirectDatabase.getCategoryUrl(getActivity(),
                mCategoryId);
        if (TextUtils.isEmpty(url)) {
            return UtilsBase.getOnePlusXDefaultUrl();
        }
        return url;
    }

    // Runs the shimmer only while the fragment is started and the placeholder is visible,
    // otherwise stops it. It is called after every lifecycle step and every placeholder visibility
    // change, so the animation never keeps running on a hidden view.
    private void handleShimmerAnimation() {
        if (getView() != null) {
            if (mIsStarted &&
                    getView().findViewById(R.id.hp_placeholder).getVisibility() == View.VISIBLE) {
                ((ShimmerFrameLayout) getView().findViewById(R.id.hp_placeholder)).startShimmer();
            } else {
                ((ShimmerFrameLayout) getView().findViewById(R.id.hp_placeholder)).stopShimmer();
            }
        }
    }

    // Forwards a lifecycle code to every web view under the fragment's root. The callers pass 1
    // from onStart, 2 from onStop and 3 from onDestroyView.
    private void handleWebViewLifecycle(int lifecycle) {
        if (getView() != null) {
            UtilsBase.handleWebviewLifecycle((ViewGroup) getView(), lifecycle);
        }
    }

    // Removes only the first EVENT_PUSH item whose remote id matches, and notifies that single
    // removal.
    private void hideEvent(String remoteId) {
        if (mItems != null && remoteId != null) {

            for (int i = 0; i < mItems.size(); i++) {
                if (EVENT_PUSH.equals(mItems.get(i).getType()) && remoteId.equals(mItems.get(i)
                        .getRemoteId())) {
                    mItems.remove(i);
                    mAdapter.notifyItemRemoved(i);
                    return;
                }
            }

        }
    }

    // Hides the error banner and asks for fresh data. A HpFragmentContainer parent handles the
    // download itself; otherwise the section worker is scheduled for mCategoryId. Nothing happens
    // before the view exists.
    private void makeDownload() {
        if (getActivity() != null && getView() != null) {
            getView().findViewById(R.id.hp_error_occured).setVisibility(View.GONE);
            // The instanceof test already rejects null; the explicit null check only makes the
            // condition explicit.
            if (getParentFragment() != null && getParentFragment() instanceof
                    HpFragmentContainer) {
                ((HpFragmentContainer) getParentFragment()).makeDownload();
            } else {
                GraphQLSectionWorker.Companion.scheduleWork(mCategoryId, null, null);
            }
        }
    }

    // Opens the screen that matches the article type. STORY and LIVE pass their URL and title,
    // TOPIC opens the topic list, and any other type opens the article reader with the ids of all
    // sibling articles. The numeric screen codes are passed to openActivity unchanged.
    private void proceedWithArticleClick(ArticleBase article) {
        if (getActivity() != null && getActivity().getApplication() instanceof
                LeFenbelixApplicationInterface) {
            switch (article.getType()) {

                case STORY:
                    Map<String, Object> storyData = new HashMap<>();
                    storyData.put("gazette_url", article.getUrl());
                    storyData.put("gazette_title", article.getTitle());

                    ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(
                            getActivity(),
                            10, storyData);
                    break;

                case LIVE:
                    Map<String, Object> liveData = new HashMap<>();
                    // Tracking parameters are appended with a leading "?", so the live page loads
                    // without its header.
                    liveData.put("url", article.getUrl()
                            + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe");
                    liveData.put("type", "liveEvent");

                    ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(
                            getActivity(),
                            3, liveData);
                    break;
                case TOPIC:
                    Map<String, Object> topicData = new HashMap<>();
                    // The topic list is opened under the TOPIC category, with the ranking type
                    // fixed to NEWS.
                    topicData.put("category_id", GraphQLCategories.TOPIC);
                    topicData.put("url", article.getUrl());
                    topicData.put("type_ranking", "NEWS");
                    topicData.put("label", article.getTitle());

                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(),
                            9, topicData);

                    break;
                default:
                    // article_from 0 together with the full id array from getArticlesToOpen lets
                    // the reader start on the clicked article and page through the rest.
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("category_id", mCategoryId);
                    extraData.put("article_id", article.getId());
                    extraData.put("articles", getArticlesToOpen());
                    extraData.put("article_from", 0);
                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext())
                            .openActivity(getContext(), 4, extraData);
            }
        }
    }

    // Binds one favourite card. The title comes from HTML, and the image is requested at the
    // card's own layout size. A tap opens the favourites category at the article's URL, which is
    // how saved articles are addressed here.
    private void proceedWithFavouriteArticle(View parentView, ArticleBase article) {
        if (parentView != null && article != null) {

            ((TextView) parentView.findViewById(R.id.title)).setText(Html.fromHtml(article.getTitle()));

            if (article.getImage() != null && !TextUtils.isEmpty(article.getImage().getUrl())) {
                // The card's layout params must hold fixed pixel sizes; the width and height are
                // sent directly to the image URL builder.
                String url = UtilsBase.buildImageUrl(article.getImage().getUrl(), parentView
                        .getLayoutParams().width, parentView.getLayoutParams().height, false, false);
                UtilsBase.setImage((ImageView) parentView.findViewById(R.id.image), url, true);
            }

            // The listener captures the article, so a recycled card always opens what it currently
            // shows.
            parentView.findViewById(R.id.clickable).setOnClickListener(v -> {

                if (getActivity() != null && getActivity().getApplication() instanceof
                        LeFenbelixApplicationInterface) {

                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("category_id", GraphQLCategories.FAVOURITES);
                    extraData.put("article_url", article.getUrl());
                    extraData.put("article_from", 0);
                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext())
                            .openActivity(getContext(), 6, extraData);
                }

            });

        }

    }

    // Binds the first card of a topic. The standard and magazine layouts share this method and
    // differ in which views exist, so every optional block first checks that its view is present.
    // The image is requested at screen width with a 1.78 ratio; for example, a width of 1080 asks
    // for 1080x606.
    private void proceedWithFirstTopic(View parentView, TopicFirstItem topicFirstItem) {
        if (parentView != null && topicFirstItem != null) {

            ((TextView) parentView.findViewById(R.id.title)).setText(Html.fromHtml(topicFirstItem.getTitle()));

            // Credit and caption are only handled when there is an image. Without one, the whole
            // image layout is hidden, and the credit views are left as they are.
            if (topicFirstItem.getMedia() != null && topicFirstItem.getMedia().getImage() != null && !TextUtils.isEmpty(topicFirstItem.getMedia()
                    .getImage().getUrl())) {

                parentView.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                // Tapping the image opens the picture viewer with its caption and credit.
                UtilsBase.setImage((ImageView) parentView.findViewById(R.id.image), UtilsBase.buildImageUrl(topicFirstItem.getMedia().getImage().getUrl(),
                        UtilsBase.getScreenWidth(getActivity()),
                        (int) (UtilsBase.getScreenWidth(getActivity()) / 1.78f), false, false), true);

                parentView.findViewById(R.id.image_clickable).setOnClickListener(v -> {
                    if (getActivity() != null && getActivity()
                            .getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                        Map<String, Object> extraPictureEntry = new HashMap<>();
                        extraPictureEntry.put("url", topicFirstItem.getMedia()
                                .getImage().getUrl());
                        extraPictureEntry.put("legend", topicFirstItem
                                .getMedia().getCaption());
                        extraPictureEntry.put("copyright", topicFirstItem
                                .getMedia().getCredit());
                        ((LeFenbelixApplicationInterface) getActivity().getApplicationContext())
                                .openActivity(getActivity(), 16, extraPictureEntry);
                    }
                });

                // credit && caption
                if (parentView.findViewById(R.id.credit) != null) {
                    // standard topic
                    if (!TextUtils.isEmpty(topicFirstItem.getMedia().getCredit()) && !ArticleCommons.SPECIAL_MADAME_CHANGES) {
                        // The standard layout shows the credit only when it is present and
                        // ArticleCommons.SPECIAL_MADAME_CHANGES is off.
                        parentView.findViewById(R.id.credit).setVisibility(View.VISIBLE);
                        ((TextView) parentView.findViewById(R.id.credit)).setText(topicFirstItem.getMedia().getCredit());
                    } else {
                        parentView.findViewById(R.id.credit).setVisibility(View.GONE);
                    }
                } else if (parentView.findViewById(R.id.main_media_credit_layout) != null) {
                    // magazine topic
                    if (TextUtils.isEmpty(topicFirstItem.getMedia().getCredit()) &&
                            (TextUtils.isEmpty(topicFirstItem.getMedia().getCaption()) || parentView.findViewById(R.id.main_media_legend) == null)) {
                        parentView.findViewById(R.id.main_media_credit_layout).setVisibility(View.GONE);
                    } else {
                        parentView.findViewById(R.id.main_media_credit_layout).setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(topicFirstItem.getMedia().getCredit())) {
                            parentView.findViewById(R.id.main_media_credit).setVisibility(View.VISIBLE);
                            ((TextView) parentView.findViewById(R.id.main_media_credit)).setText(topicFirstItem.getMedia().getCredit());
                        } else {
                            parentView.findViewById(R.id.main_media_credit).setVisibility(View.GONE);
                        }

                        if (parentView.findViewById(R.id.main_media_legend) != null) {
                            if (!TextUtils.isEmpty(topicFirstItem.getMedia().getCaption())) {
                                parentView.findViewById(R.id.main_media_legend).setVisibility(View.VISIBLE);
                                ((TextView) parentView.findViewById(R.id.main_media_legend)).setText(topicFirstItem.getMedia().getCaption());
                            } else {
                                parentView.findViewById(R.id.main_media_legend).setVisibility(View.GONE);
                            }
                        }
                    }
                }

            } else {
                parentView.findViewById(R.id.image_layout).setVisibility(View.GONE);
            }

            // The subtitle may contain links. They are styled by the application and made tappable
            // through LinkMovementMethod. If the application does not implement the interface, the
            // view is shown but its text is not set.
            if (!TextUtils.isEmpty(topicFirstItem.getSubTitle())) {

                parentView.findViewById(R.id.subTitle).setVisibility(View.VISIBLE);

                if (getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((TextView) parentView.findViewById(R.id.subTitle)).setText(((LeFenbelixApplicationInterface)
                            getActivity().getApplicationContext()).applyStyleForLinks(
                            topicFirstItem.getSubTitle(), false));
                    ((TextView) parentView.findViewById(R.id.subTitle)).setLinksClickable(true);
                    ((TextView) parentView.findViewById(R.id.subTitle)).setMovementMethod(LinkMovementMethod
                            .getInstance());
                }

            } else {
                parentView.findViewById(R.id.subTitle).setVisibility(View.GONE);
            }

            // True as soon as either partner block has text. It switches the info label, its text
            // size and the background colour to the partner variants below.
            boolean isTopicPartner = false;
            if (parentView.findViewById(R.id.topic_partner_top) != null) {
                if (topicFirstItem.getPartnerTop() != null && !TextUtils.isEmpty(topicFirstItem.getPartnerTop().getText())) {
                    isTopicPartner = true;
                    parentView.findViewById(R.id.topic_partner_top).setVisibility(View.VISIBLE);
                    ((TextView) parentView.findViewById(R.id.topic_partner_top)).setText(topicFirstItem.getPartnerTop().getText());
                } else {
                    parentView.findViewById(R.id.topic_partner_top).setVisibility(View.GONE);
                }
            }
            if (parentView.findViewById(R.id.topic_partner_middle_layout) != null) {
                if (topicFirstItem.getPartnerMiddle() != null && !TextUtils.isEmpty(topicFirstItem.getPartnerMiddle().getText())) {
                    isTopicPartner = true;
                    parentView.findViewById(R.id.topic_partner_middle_layout).setVisibility(View.VISIBLE);
                    ((TextView) parentView.findViewById(R.id.topic_partner_middle)).setText(topicFirstItem.getPartnerMiddle().getText());
                    if (!TextUtils.isEmpty(topicFirstItem.getPartnerMiddle().getImage())) {
                        // The partner image is requested with width 0 and a fixed height. A link,
                        // when present, makes the image open the browser.
                        UtilsBase.setImage((ImageView) parentView.findViewById(R.id.topic_partner_middle_image),
                                UtilsBase.buildImageUrl(topicFirstItem.getPartnerMiddle().getImage(), 0,
                                        getResources().getDimensionPixelSize(R.dimen.hp_topic_partner_image_height), true,
                                        true), false);
                        if (!TextUtils.isEmpty(topicFirstItem.getPartnerMiddle().getLink())) {
                            parentView.findViewById(R.id.topic_partner_middle_image).setOnClickListener(v -> {
                                UtilsBase.openBrowser(getActivity(), topicFirstItem.getPartnerMiddle().getLink());
                            });
                        }
                    }
                } else {
                    parentView.findViewById(R.id.topic_partner_middle_layout).setVisibility(View.GONE);
                }
            }

            // Default info text and size depend on isTopicPartner. A non-empty header then
            // replaces that text but keeps the size.
            if (parentView.findViewById(R.id.topic_info) != null) {
                ((TextView) parentView.findViewById(R.id.topic_info)).setText(isTopicPartner ? R.string.topic_partner_info : R.string.topic_info);
                ((TextView) parentView.findViewById(R.id.topic_info)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(isTopicPartner ? R.dimen.default_text_big_size : R.dimen.text_small_medium_size));
                if (!TextUtils.isEmpty(topicFirstItem.getHeader())) {
                    ((TextView) parentView.findViewById(R.id.topic_info)).setText(Html.fromHtml(topicFirstItem.getHeader()));
                }
            }

            // Layouts without a background view keep their own colour.
            if (parentView.findViewById(R.id.topic_background) != null) {
                parentView.findViewById(R.id.topic_background).setBackgroundColor(UtilsBase.getColor(getResources(), isTopicPartner ? R.color.topic_first_partner_background : R.color.topic_first_background));
            }

        }
    }

    // Binds a LINK item in the emphasis layout. The title, an optional image and a click that
    // opens the link target are set, and the section label is always hidden.
    private void proceedWithLink(View parentView, HPItem item) {
        if (parentView != null && item != null) {

            ((TextView) parentView.findViewById(R.id.title)).setText(Html.fromHtml(item.getTitle()));

            // image
            if (parentView.findViewById(R.id.image) != null) {
                if (item.getImage() != null && !TextUtils
                        .isEmpty(item.getImage().getUrl())) {

                    if (parentView.findViewById(R.id.image_layout) != null) {
                        parentView.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                    }
                    parentView.findViewById(R.id.image).setVisibility(View.VISIBLE);

                    String url = item.getImage().getUrl();

                    String buildUrl;
                    // The image URL size is chosen in three cases. If the card has a fixed height,
                    // the width is the image view's height × 1.78 and the height is the card's
                    // height. Otherwise, if the image view has a fixed width w, the size is w by
                    // w/1.78 (320 gives 320x179). Otherwise mImageWidth is used with the same
                    // ratio.
                    if (parentView.getLayoutParams().height > 0) {
                        buildUrl = UtilsBase.buildImageUrl(url,
                                (int) (parentView.findViewById(R.id.image)
                                        .getLayoutParams().height * 1.78f),
                                parentView.getLayoutParams().height, false, false);
                    } else if (parentView.findViewById(R.id.image).getLayoutParams().width > 0) {
                        buildUrl = UtilsBase.buildImageUrl(url,
                                parentView.findViewById(R.id.image).getLayoutParams().width,
                                (int) (parentView.findViewById(R.id.image).getLayoutParams()
                                        .width / 1.78f), false, false);
                    } else {
                        buildUrl = UtilsBase.buildImageUrl(url, mImageWidth, (int) (mImageWidth /
                                1.78f), false, false);
                    }

                    UtilsBase.setImage((ImageView) parentView.findViewById(R.id.image)
                            , buildUrl, true);

                } else {
                    if (parentView.findViewById(R.id.image_layout) != null) {
                        parentView.findViewById(R.id.image_layout).setVisibility(View.GONE);
                    }
                    parentView.findViewById(R.id.image).setVisibility(View.GONE);
                }
            }

            // For LINK items the remote id holds the target URI. It is opened with ACTION_VIEW in
            // a separate task, so any matching app or browser can handle it.
            parentView.findViewById(R.id.clickable).setOnClickListener(v -> {
                        if (getActivity() != null && getActivity().getApplication() instanceof
                                LeFenbelixApplicationInterface) {
                            Intent intentLink = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(item.getRemoteId()));
                            intentLink.setAction(Intent.ACTION_VIEW);
                            intentLink.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            getActivity().startActivity(intentLink);
                        }
                    }
            );


            // The section label is hidden because link cards have no section.
            if (parentView.findViewById(R.id.section) != null) {
                parentView.findViewById(R.id.section).setVisibility(View.GONE);
            }

        }
    }

    // Refreshes the horizontal Taboola strip from mTaboolaItems. Nothing happens until a Taboola
    // card has been created.
    private void proceedWithTaboolaItems() {
        if (mTaboolaAdapter != null) {
            mTaboolaAdapter.notifyDataSetChanged();
        }
    }

    // Starts an app-indexing view session for this section when it has a name; paired with
    // stopIndexing.
    private void startIndexing() {
        Action viewAction = getAction();
        if (viewAction != null) {
            FirebaseUserActions.getInstance(getContext()).start(viewAction);
        }
    }

    // Ends the session opened by startIndexing for the same action.
    private void stopIndexing() {
        Action viewAction = getAction();
        if (viewAction != null) {
            FirebaseUserActions.getInstance(getContext()).end(viewAction);
        }
    }

    /**
     * adds ads blocks to the items
     */
    protected void addAds() {
        // Ad unit ids and formats are prepared per slot index in arrays of
        // AdsCommons.sNumberOfHpAdsIds entries. Tablets use format 1 for every slot; phones use
        // formats 2, 3 and optionally 4. The first two entries are always filled and the third
        // only when the count exceeds two. Slots cycle through the entries with a modulo: with
        // three ids, the fifth slot (adsBlock 4) uses entry 1.
        String adsCategoryId = AdsUtils.getCategoryAdsId(mCategoryId);

        // Pre-production builds replace the category with a fixed test id, so test ad units are
        // used.
        if (CommonsBase.IS_PREPROD) {
            adsCategoryId = "example_test-accueil";
        }

        String[] adUnitID = new String[AdsCommons.sNumberOfHpAdsIds];
        int[] adsFormat = new int[AdsCommons.sNumberOfHpAdsIds];
        if (CommonsBase.sIsTabletVersion) {
            adUnitID[0] = AdsUtils.getAdsBlocId(adsCategoryId, 1);
            adsFormat[0] = 1;
            adUnitID[1] = AdsUtils.getAdsBlocId(adsCategoryId, 1);
            adsFormat[1] = 1;
            if (AdsCommons.sNumberOfHpAdsIds > 2) {
                adUnitID[2] = AdsUtils.getAdsBlocId(adsCategoryId, 1);
                adsFormat[2] = 1;
            }
        } else {
            adUnitID[0] = AdsUtils.getAdsBlocId(adsCategoryId, 2);
            adsFormat[0] = 2;
            adUnitID[1] = AdsUtils.getAdsBlocId(adsCategoryId, 3);
            adsFormat[1] = 3;

            if (AdsCommons.sNumberOfHpAdsIds > 2) {
                adUnitID[2] = AdsUtils.getAdsBlocId(adsCategoryId, 4);
                adsFormat[2] = 4;
            }
        }


        // Counts the slots filled so far; it selects the unit id and format through the modulo
        // below.
        int adsBlock = 0;

        // special case: new ads blocks are inserted periodically (not only at the AD_SLOT items)
        if (mCategoryId == GraphQLCategories.MA_UNE_GRID) {
            // Periodic insertion needs a first position above 0 and a period above 1. It also
            // needs the ad network enabled and ads allowed.
            if (CommonsBase.sConfiguration.getAdHpPositionFirst() > 0 && CommonsBase.sConfiguration.getAdHpPositionPeriod() > 1
                    && CommonsBase.sConfiguration.isNexusEnable() && AdsUtils.canShowAds()) {
                // The bound is re-read after each insertion, and every step of the period counts
                // the inserted slot. With first 3, period 5 and 12 items, slots go in at 3, 8 and
                // 13; the list grows to 15 and the next index, 18, ends the loop. Each ad is
                // followed by four content items.
                for (int i = CommonsBase.sConfiguration.getAdHpPositionFirst(); i < mItems.size(); i += CommonsBase.sConfiguration.getAdHpPositionPeriod()) {
                    mItems.add(i, new HPItem(AD_SLOT, null, null, null, null, null, adUnitID[adsBlock % AdsCommons.sNumberOfHpAdsIds],
                            new OtherHpItemObject(null, null, false, adsFormat[adsBlock % AdsCommons.sNumberOfHpAdsIds], null, null)));
                    adsBlock++;
                }
            }
        } else {
            // Outside the grid, the server places AD_SLOT placeholders. They are filled in order
            // when ads may show and dropped otherwise, and Taboola items are dropped when ads are
            // disabled. Removal happens after the loop, so the list is not modified while being
            // iterated.
            List<HPItem> itemsToRemove = new ArrayList<>();
            for (HPItem item : mItems) {
                if (item.getType() == AD_SLOT) {
                    if (AdsUtils.canShowAds() && CommonsBase.sConfiguration.isNexusEnable()) {
                        item.setRemoteId(adUnitID[adsBlock % AdsCommons.sNumberOfHpAdsIds]);
                        item.setOtherHpItemObject(new OtherHpItemObject(null, null, false,
                                adsFormat[adsBlock % AdsCommons.sNumberOfHpAdsIds], null, null));
                        adsBlock++;
                    } else {
                        itemsToRemove.add(item);
                    }
                }

                // This check is independent of the AD_SLOT branch above. Taboola cards are removed
                // even when banner ads are allowed.
                if (!CommonsBase.ADS_ENABLED && item.getType() == TABOOLA_AD) {
                    itemsToRemove.add(item);
                }
            }

            // removeAll removes by equals, so any equal item elsewhere in the list goes too.
            mItems.removeAll(itemsToRemove);
        }
    }

    // Empties the list and goes back to the loading placeholder. Nothing happens before the
    // adapter exists.
    public void clearItems() {
        if (mAdapter != null) {
            mItems.clear();
            mAdapter.notifyDataSetChanged();
            resetView();
        }
    }

    /**
     * formats the events push section (e.g. remove any already subscribed)
     */
    protected void formatEvents() {
        // Drops EVENT_PUSH items that have no remote id, whose event is unknown or not currently
        // ongoing, or that the user already subscribed to. The subscribed set is read at most
        // once, on the first push item found.
        if (getActivity() != null) {
            List<HPItem> itemsToRemove = new ArrayList<>();
            Set<String> set = null;

            for (HPItem item : mItems) {
                if (EVENT_PUSH.equals(item.getType())) {
                    // Lazy read: sections without event cards never touch the preferences.
                    if (set == null) {
                        set = new TreeSet<>(getActivity().getSharedPreferences(
                                "com.lefigaro.recipe.settings", Context
                                .MODE_PRIVATE).getStringSet("com.lefigaro.recipe.settings.events_subscribed", new TreeSet<>()));
                    }

                    // The checks are ordered so the map lookup never runs with an empty id, and
                    // isCurrentlyOngoing never runs on a missing event.
                    if (TextUtils.isEmpty(item.getRemoteId()) || ArticleCommons.sEvents.get(item.getRemoteId()) == null
                            || !ArticleCommons.sEvents.get(item.getRemoteId()).isCurrentlyOngoing()
                            || set.contains(item.getRemoteId())) {
                        itemsToRemove.add(item);
                    }

                }
            }

            // Removal is done after the scan to avoid changing the list while iterating.
            for (HPItem item : itemsToRemove) {
                mItems.remove(item);
            }
        }
    }

    /**
     * returns the position of the first item of a type
     *
     * @param itemType the type of the items wanted
     * @return the position of the item, or -1 if there is none
     */
    protected int getPositionOfHPItemType(HPItemType itemType) {
        // Linear scan: returns the first index of the type, or -1 for a null type or when the type
        // is absent.
        if (itemType != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (itemType.equals(mItems.get(i).getType())) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Starting at position, skips every consecutive item whose type is in
    // ITEMS_BEFORE_NOT_DIVIDING. For example, if items 5 and 6 are ENSEMBLE_NORMAL_ITEM and item 7
    // is not, a request for 5 returns 7. A position at or past the end comes back unchanged, and a
    // run that reaches the end returns the list size.
    protected int getPossibleItemPosition(int position) {
        int result = position;
        for (int i = position; i < mItems.size(); i++) {
            if (mItems.get(i) != null && ITEMS_BEFORE_NOT_DIVIDING.contains(mItems.get(i).getType
                    ())) {
                result++;
            } else {
                return result;
            }
        }
        return result;
    }

    // Binds pull-to-refresh for this section. Search, recipe search and daily news disable it.
    // Every other section wires both the retry button and the pull gesture to makeDownload, and
    // the gesture also logs a refresh stat with the section's name, server id, URL and domain.
    protected void handleSwipeRefreshLayout(View view) {

        mSwipeRefreshLayout = view.findViewById(R.id.srl_main);

        // These sections have no pull-to-refresh and no retry button wiring.
        if (mCategoryId == GraphQLCategories.SEARCH || mCategoryId ==
                GraphQLCategories.SEARCH_RECIPE || mCategoryId == GraphQLCategories.DAILY_NEWS) {

            mSwipeRefreshLayout.setEnabled(false);

        } else {

            view.findViewById(R.id.hp_button_refresh).setOnClickListener(v -> makeDownload());

            mSwipeRefreshLayout.setEnabled(true);

            // The stat label defaults to "Unknown". The two Ma Une layouts and tag searches get
            // fixed labels that replace the category name.
            mSwipeRefreshLayout.setOnRefreshListener(() -> {

                // first, get relative info about the section
                Category categoryGraphQL = ArticleUtils.getGraphQLCategory(getActivity(),
                        mCategoryId);
                String categoryName = "Unknown";
                if (categoryGraphQL != null) {
                    categoryName = categoryGraphQL.getName();
                }
                // The Ma Une labels replace any name found in the database.
                if (mCategoryId == GraphQLCategories.MA_UNE_LIST) {
                    categoryName = "Ma_Une_dernier_article";
                } else if (mCategoryId == GraphQLCategories.MA_UNE_GRID) {
                    categoryName = "Ma_Une_par_rubrique";
                } else if (mCategoryId == GraphQLCategories.SEARCH_TAG
                        && getParentFragment() != null && getParentFragment() instanceof
                        HpFragmentContainer) {
                    categoryName = "Tag_" + ((HpFragmentContainer)
                            getParentFragment()).getSearchTag();
                }

                Map<String, Object> extraData = new HashMap<>();
                extraData.put("title", categoryName);
                extraData.put("graphql_id", (categoryGraphQL != null) ? categoryGraphQL
                        .getServerId() : "");
                extraData.put("url", (categoryGraphQL != null) ? categoryGraphQL
                        .getUrl() : "");
                extraData.put("source", (categoryGraphQL != null) ? categoryGraphQL
                        .getDomain() : "");

                StatsManager.handleStat(getActivity(), 23,
                        extraData);

                // The download is requested after the stat is sent.
                makeDownload();
            });
        }
    }

    // Removes the first item of the type and notifies the removal. Used for Taboola failures,
    // closing favourites and too few favourites.
    protected void hideSection(HPItemType type) {
        if (type != null) {
            int pos = getPositionOfHPItemType(type);
            if (pos >= 0) {
                mItems.remove(pos);
                mAdapter.notifyItemRemoved(pos);
            }
        }
    }

    // Sets up the recycler and HPAdapter, starts indexing when visible, shows the placeholder,
    // builds the error receiver and starts the main loader. The loader is initialised last because
    // onLoadFinished writes to mAdapter and mSwipeRefreshLayout.
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            mRecyclerView = getView().findViewById(R.id.recycler);
            // A vertical LinearLayoutManager is used; horizontal strips use their own nested
            // recyclers.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            mAdapter = new HPAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }
        // Indexing starts here for an initially visible section; later changes go through
        // setFragmentVisible.
        if (mIsFragmentVisible) {
            startIndexing();
        }
        resetView();

        // The receiver is only built here; registration follows the start and stop cycle.
        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("hp_download_error")) {

                    // Every section fragment listens to the same action, so the error banner only
                    // appears in the fragment whose category matches the broadcast extra.
                    if (intent.getLongExtra("category_id", -1) == mCategoryId &&
                            getView() != null) {
                        getView().findViewById(R.id.hp_error_occured).setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // init loader
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    // Decides between the cached list and a new request. The condition groups as (cache present
    // and at most 30 minutes old) OR no ad consent. Without consent, no request is ever sent and
    // the strip shows whatever is cached, possibly nothing. Otherwise four recommendations are
    // requested for this section's URL, with half-width thumbnails: an mImageWidth of 1080 gives
    // 540x317. The response arrives in onRecommendationsFetched or onRecommendationsFailed.
    protected void onBindTaboola(View tabolaMainView) {
        // if the items were updated less than 30 minutes ago
        if (mTaboolaItems != null && System.currentTimeMillis() - mTaboolaResponseTime <= TimeUnit.MINUTES.toMillis(TABOOLA_MAX_CACHE)
                || !AdsUtils.canShowAdsBasedOnConsent()) {
            proceedWithTaboolaItems();
        } else {
            String url = getCategoryUrl();

            // The placement name must match the one TaboolaUtils.getTaboolaItems reads in
            // onRecommendationsFetched, or the response yields no items.
            TBPlacementRequest placementRequest = new TBPlacementRequest("Home Page App Thumbnails X", 4)
                    .setThumbnailSize(mImageWidth / 2, (int) (mImageWidth / 1.7f) / 2)
                    .setTargetType("mix");

            TBRecommendationsRequest request = new TBRecommendationsRequest(url, "home");
            request.addPlacementRequest(placementRequest);
            TaboolaApi.getInstance().fetchRecommendations(request, this);
        }

    }

    // Orientation changes alter the landscape margin and image width, so the margins are
    // recomputed and every card is rebound.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        defineCardsMargin();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // Builds the main loader for this section's rows, ordered by position. The flash loader (id
    // 11000) returns the first three rows of the main flash category, and only after a FLASH item
    // has been seen. Any other id returns null.
    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == getLoaderId()) {
            return new CursorLoader(getActivity(),
                    ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(mCategoryId),
                    null,
                    null,
                    null,
                    "position");
        } else if (id == 11000 && mFlashesSection) {
            // The LIMIT is added to the sort clause so the query returns no more rows than
            // FLASH_ARTICLES has slots.
            return new CursorLoader(getActivity(),
                    ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(CommonsBase.MAIN_FLASH_CATEGORY_ID),
                    null,
                    null,
                    null,
                    "position LIMIT " + FLASH_ARTICLES.length);
        }
        return null;
    }

    /**
     * Inflates the View of this fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflates the shared section layout and sets up pull-to-refresh. Sections other than the
        // Ma Une pair get a top margin that clears the toolbar. Search sections also lay out the
        // hot-tag list and the no-result view.
        View view = inflater.inflate(R.layout.fragment_sections, container, false);

        handleSwipeRefreshLayout(view);

        // The Ma Une sections keep their layout's own top position.
        if (mCategoryId != GraphQLCategories.MA_UNE_GRID && mCategoryId != GraphQLCategories.MA_UNE_LIST) {

            // top margin
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById
                    (R.id.news_layout).getLayoutParams();
            // The top offset adds up the activity margin, the status bar height when the bar is
            // transparent (KitKat and later) and the toolbar height when the bar is not solid and
            // the category is not exempt. The same value offsets the refresh spinner, so it
            // appears below the bars.
            int toolbarSize = getResources().getDimensionPixelSize(R.dimen.activity_margin);
            if (UtilsBase.hasKitKat() && ArticleHpCommons.HP_HAS_TRANSPARENT_STATUS_BAR) {
                toolbarSize += UtilsBase.getStatusBarHeight(getActivity());
            }
            if (!ArticleHpCommons.HP_HAS_SOLID_TOP_BAR && !ArticleHpCommons
                    .HP_CATEGORIES_WITHOUT_BAR.contains(mCategoryId)) {
                toolbarSize += getResources().getDimensionPixelSize(R.dimen
                        .toolbar_default_height);
            }

            // startOffset 0 and endOffset equal to the toolbar size place the resting spinner just
            // under the bars.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, toolbarSize);
            params.topMargin = toolbarSize;
        }

        // special case for the search fragment

        if (mCategoryId == GraphQLCategories.SEARCH || mCategoryId == GraphQLCategories.SEARCH_RECIPE) {
            // Tag names from every family marked for search, with empty names and repeated names
            // skipped, in family then tag order.
            List<String> hotTags = new ArrayList<>();

            if (ArticleCommons.sTagsFamily != null) {
                for (TagFamily tagFamily : ArticleCommons.sTagsFamily) {
                    if (tagFamily.isSearch() && tagFamily.getTags() != null) {
                        for (Tag tag : tagFamily.getTags()) {
                            // hotTags is a list, so contains is a linear check. Fine for the short
                            // lists these families hold.
                            if (tag != null && !TextUtils.isEmpty(tag.getName()) && !hotTags.contains(tag.getName())) {
                                hotTags.add(tag.getName());
                            }
                        }
                    }
                }
            }

            // Hot tags are only shown when the parent can receive a search sentence, because
            // tapping a tag forwards it there.
            if (hotTags.size() > 0 && getParentFragment() != null && getParentFragment() instanceof SearchSentence) {
                mIsThereAnyHotTagsToShow = true;
                view.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.hot_tags_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);

                ViewGroup layout = view.findViewById(R.id.hot_tags_layout);
                layout.removeAllViews();

                // UI for hot tags (at most 15)
                for (int i = 0; i < hotTags.size(); i++) {
                    // At most fifteen tags are laid out. The separator is hidden on the last one
                    // shown: index 14, or the last tag if there are fewer.
                    if (i < 15) {
                        View hotTagView = inflater.inflate(R.layout.view_single_search_tag, null);
                        ((TextView) hotTagView.findViewById(R.id.text)).setText(hotTags.get(i));
                        final String tag = hotTags.get(i);
                        hotTagView.findViewById(R.id.text).setOnClickListener(view1 -> {
                            Map<String, Object> extraData = new HashMap<>();
                            extraData.put("value", tag);
                            StatsManager.handleStat(getActivity(),
                                    39, extraData);
                            ((SearchSentence) getParentFragment()).setSearchSentence(tag);
                        });
                        // Example: with 20 tags the separator disappears on tag 14; with 6 tags,
                        // on tag 5.
                        if (i == 15 - 1 || i == hotTags.size() - 1) {
                            hotTagView.findViewById(R.id.separator).setVisibility(View.GONE);
                        }
                        layout.addView(hotTagView);
                    }
                }

            } else {
                view.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                view.findViewById(R.id.hot_tags_view_empty).setVisibility(View.VISIBLE);
            }

            // The no-result view is added once here. resetView and onLoadFinished then only toggle
            // its container, and its reset button clears the parent's search sentence.
            View noResultView = inflater.inflate(R.layout.view_search_no_result,
                    view.findViewById(R.id.search_no_result_layout), false);
            noResultView.findViewById(R.id.reset_search).setOnClickListener
                    (v -> ((SearchSentence) getParentFragment()).setSearchSentence(""));
            ((ViewGroup) view.findViewById(R.id.search_no_result_layout)).addView(noResultView);

        }

        return view;
    }

    // Stops web views and destroys ad resources before the view goes away. It also ends indexing
    // through setFragmentVisible(false), which clears the visibility flag.
    @Override
    public void onDestroyView() {
        // Code 3 is the destroy step for the web views under the root view.
        handleWebViewLifecycle(3);
        mLifecycleAdHandler.destroy();
        setFragmentVisible(false);
        super.onDestroyView();
    }

    // On failure the Taboola card is removed and a stat records the error text. Real exceptions
    // are also passed to the application's handler. A null error only removes the card.
    @Override
    public void onRecommendationsFailed(Throwable e) {
        hideSection(HPItemType.TABOOLA_AD);
        if (e != null) {

            Map<String, Object> extraData = new HashMap<>();
            extraData.put("ad_provider", "Taboola");
            extraData.put("placement_id", "List");
            extraData.put("ad_error_code", e.toString());
            StatsManager.handleStat(getActivity(), 6, extraData);

            if (e instanceof Exception && getActivity() != null &&
                    getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(
                        (Exception) e);
            }
        }
    }

    // Keeps the items of the single placement. The timestamp is only refreshed and the strip only
    // redrawn when at least one item arrived; an empty result removes the card.
    @Override
    public void onRecommendationsFetched(TBRecommendationsResponse response) {
        mTaboolaItems = TaboolaUtils.getTaboolaItems(response, "Home Page App Thumbnails X");
        if (mTaboolaItems != null && mTaboolaItems.size() > 0) {
            // This timestamp drives the 30-minute reuse in onBindTaboola.
            mTaboolaResponseTime = System.currentTimeMillis();
            proceedWithTaboolaItems();
        } else {
            hideSection(HPItemType.TABOOLA_AD);
        }
    }

    // Resumes web views and ads, recomputes margins, refreshes self-downloading sections older
    // than fifteen minutes, registers the error receiver, restarts the shimmer, shows any pending
    // message and fetches the audience data once.
    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        handleWebViewLifecycle(1);
        mLifecycleAdHandler.resume();
        defineCardsMargin();

        // direct server download
        if (ArticleHpCommons.HP_CATEGORIES_SELF_DOWNLOAD.contains(mCategoryId)) {
            // The last download time comes from the in-memory section info when available,
            // otherwise from the database.
            long lastSectionUpdate;
            SectionInfo info = ArticleCommons.sSectionInfo.get(mCategoryId);
            if (info != null) {
                lastSectionUpdate = info.getLastSectionDownloadTime();
            } else {
                lastSectionUpdate = ArticleDirectDatabase.getCategoryUpdated(getActivity(),
                        mCategoryId);
            }
            // toMinutes truncates, so 15 min 59 s counts as 15 and triggers nothing; 16 minutes
            // schedules a download. A section never downloaded has a time near 0 and always
            // qualifies.
            long diffMins = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastSectionUpdate);
            // Offline, a toast is shown instead of scheduling the worker.
            if (diffMins > 15L) {
                if (UtilsBase.isNetworkAvailable(getActivity())) {
                    GraphQLSectionWorker.Companion.scheduleWork(mCategoryId, null, null);
                } else {
                    UtilsBase.showToast(getActivity(), 1);
                }
            }
        }

        // The receiver must be registered each time the fragment starts, because onStop
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("hp_download_error");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedbackReceiver, filter);

        handleShimmerAnimation();

        // The pending message is shown and cleared in one pass, so it appears only once.
        if (!TextUtils.isEmpty(mOnStartTextToast)) {
            showSnack(mOnStartTextToast);
            mOnStartTextToast = null;
        }

        // While the map is null, each start asks again. setOnePlusXAudience stores the result, and
        // ad loads read it through BannerHostListener.
        if (mOnePlusXAudience == null) {
            OnePlusXStats.INSTANCE.fetchAudience(getOnePlusCategoryUrl(), this);
        }
    }

    // Mirrors onStart: clears the started flag, unregisters the receiver, pauses web views and
    // ads, then stops the shimmer, which now sees mIsStarted false.
    @Override
    public void onStop() {
        super.onStop();
        mIsStarted = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedbackReceiver);
        handleWebViewLifecycle(2);
        mLifecycleAdHandler.pause();

        handleShimmerAnimation();
    }

    // Reads the same keys that saveState writes, so restoreState can reuse this method.
    @Override
    protected void populateArguments(Bundle args) {
        mCategoryId = args.getLong("category_id");
        mIsFragmentVisible = args.getBoolean("visible");
    }

    // Loads the banner for an AD_SLOT item. The ad width is mImageWidth minus twice the padding,
    // tablet padding or phone margin. If loading fails and the layout has a premium view, a
    // subscription offer replaces the ad; otherwise the card is hidden. The format comes from the
    // item, defaulting to 2.
    protected void proceedWithAd(View parentView, HPItem item) {
        int adWidth = mImageWidth - ((CommonsBase.sIsTabletVersion) ?
                getResources().getDimensionPixelSize(R.dimen.default_items_padding) :
                getResources().getDimensionPixelSize(R.dimen.activity_margin)) * 2;

        // Only AD_SLOT items are loaded; any other type leaves the view untouched.
        if (item.getType() == AD_SLOT) {
            if (parentView.findViewById(R.id.premium_info) != null) {
                View premiumInfoView = parentView.findViewById(R.id.premium_info);
                premiumInfoView.setVisibility(View.GONE);

                // The premium view is scaled so its design width (300 dp on phones, 320 dp on
                // tablets) fills the ad width. For example, 990 px available against 300 dp at
                // density 3 (900 px) gives a scale of 1.1.
                float ratio = (float) adWidth / UtilsBase.dpToPx(getActivity(), CommonsBase.sIsTabletVersion ? 320f : 300f);
                premiumInfoView.setScaleX(ratio);
                premiumInfoView.setScaleY(ratio);
            }

            String url = getCategoryUrl();

            // The unit id is the one addAds put in the item's remote id. Tablets pass 1 and phones
            // 2 as the size argument.
            AdsManager.initializeAndLoadAd(getActivity(),
                    parentView,
                    item.getRemoteId(),
                    (CommonsBase.sIsTabletVersion) ? 1 : 2,
                    null, url, new BannerHostListener() {
                        // Runs when no ad could be loaded: shows the subscription offer in the
                        // standard or half-price variant, or hides the whole card when the layout
                        // has no premium view.
                        @Override
                        public void adFailed() {
                            if (parentView.findViewById(R.id.premium_info) != null) {
                                parentView.findViewById(R.id.premium_info).setVisibility(View.VISIBLE);
                                parentView.findViewById(R.id.combined_ads_banner).setVisibility(View.VISIBLE);

                                OnClickListener openPurchase = v -> {
                                    if (getActivity() != null && getActivity().getApplication() instanceof
                                            LeFenbelixApplicationInterface) {
                                        Map<String, Object> extraData = new HashMap<>();
                                        extraData.put("location", 5);
                                        Category graphQLCategory = ArticleUtils.getGraphQLCategory(getActivity(), mCategoryId);
                                        if (graphQLCategory != null) {
                                            extraData.put("url", graphQLCategory.getUrl());
                                        }

                                        ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(),
                                                15, extraData);
                                    }
                                };

                                // Only the variant in use gets the purchase listener, and both
                                // variants lead to the same purchase screen.
                                if (UtilsBase.isHalfSubscriptionOfferEnable()) {
                                    parentView.findViewById(R.id.premium_backfill_standard).setVisibility(View.GONE);
                                    parentView.findViewById(R.id.premium_backfill_half_price).setVisibility(View.VISIBLE);
                                    parentView.findViewById(R.id.premium_backfill_clickable_half_price).setOnClickListener(openPurchase);
                                } else {
                                    parentView.findViewById(R.id.premium_backfill_standard).setVisibility(View.VISIBLE);
                                    parentView.findViewById(R.id.premium_backfill_half_price).setVisibility(View.GONE);
                                    parentView.findViewById(R.id.premium_backfill_clickable).setOnClickListener(openPurchase);
                                }
                            } else {
                                // Hiding the card leaves an empty gap in the list instead of
                                // removing the item.
                                parentView.setVisibility(View.GONE);
                            }
                        }

                        // Hands the cached audience map to the ad request; it may be null if the
                        // fetch has not finished.
                        @Override
                        public Map<String, String> getOnePlusXAudience() {
                            return mOnePlusXAudience;
                        }
                    }, mLifecycleAdHandler, null,
                    item.getOtherHpItemObject() != null && item.getOtherHpItemObject().getAdsFormat
                            () != null ? item.getOtherHpItemObject().getAdsFormat() : 2);
        }

    }

    // Main card binder, shared by HPAdapter and the nested zoom, partner and pellicule cards.
    // Layouts differ, so each optional view is checked before use, and every view is set either
    // way, because recycled cards must not keep state from an earlier article. A tap opens the
    // article through proceedWithArticleClick.
    protected void proceedWithArticle(View parentView, ArticleBase article) {
        if (parentView != null && article != null) {
            // The premium marker is appended before HTML parsing, so it is part of the title text.
            CharSequence titleSequence = new SpannableString(Html.fromHtml(article.getTitle() +
                    ((article.isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM) ?
                            CommonsBase.CHAR_FENBELIX_PREMIUM :
                            "")));

            SpannableStringBuilder liveSequence = null;
            SpannableStringBuilder reviewSequence = null;

            // The live badge is an ImageSpan over the first of two spaces and is prepended to the
            // title. The second space separates it from the text.
            if (article.isLiveHp() && ArticleHpCommons.HP_HAS_LIVE_CARDS) {
                liveSequence = new SpannableStringBuilder("  ");
                liveSequence.setSpan(new ImageSpan(getContext(), (CommonsBase.sIsTabletVersion ? R
                        .drawable.hp_live_gfx_tablet : R.drawable.hp_live_gfx), ImageSpan
                        .ALIGN_CENTER), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // The hotel review is appended after a music-note separator, styled with its own font,
            // size and colour over the whole appended run.
            if (!TextUtils.isEmpty(article.getHotelReview())) {
                String space = "\u00a0\u266a\u00a0";// a music note between two non-breaking spaces
                String hotTxt = space + article.getHotelReview();
                reviewSequence = new SpannableStringBuilder(hotTxt);
                reviewSequence.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)),
                        0, hotTxt.length(), 0);
                reviewSequence.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size)), 0, hotTxt.length(), 0);
                reviewSequence.setSpan(new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hp_hotel_review)), 0, hotTxt.length(), 0);
            }

            // Final order: live badge, title, then review.
            if (liveSequence != null) {
                titleSequence = TextUtils.concat(liveSequence, titleSequence);
            }

            if (reviewSequence != null) {
                titleSequence = TextUtils.concat(titleSequence, reviewSequence);
            }

            ((TextView) parentView.findViewById(R.id.title)).setText(titleSequence);
            // Subtitles containing an anchor tag get link styling and tappable links; others are
            // parsed as plain HTML. Without the application interface the subtitle view is shown
            // but its text is not set.
            if (parentView.findViewById(R.id.subTitle) != null) {

                if (!TextUtils.isEmpty(article.getSubTitle())) {
                    parentView.findViewById(R.id.subTitle).setVisibility(View.VISIBLE);

                    if (getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                        // Only the presence of "<a href" decides whether links are made tappable.
                        if (article.getSubTitle().contains("<a href")) {
                            ((TextView) parentView.findViewById(R.id.subTitle)).setText(((LeFenbelixApplicationInterface)
                                    getActivity().getApplicationContext()).applyStyleForLinks(
                                    article.getSubTitle(), false));
                            ((TextView) parentView.findViewById(R.id.subTitle)).setLinksClickable(true);
                            ((TextView) parentView.findViewById(R.id.subTitle)).setMovementMethod(LinkMovementMethod
                                    .getInstance());
                        } else {
                            String content = article.getSubTitle();
                            ((TextView) parentView.findViewById(R.id.subTitle)).setText(Html
                                    .fromHtml(content));
                        }
                    }
                } else {
                    parentView.findViewById(R.id.subTitle).setVisibility(View.GONE);
                }

            }

            // The duration label is shown only when the formatted duration is not empty.
            if (parentView.findViewById(R.id.video_length) != null) {
                String formattedDuration = UtilsBase.getDurationString(article.getVideoDuration());
                if (!TextUtils.isEmpty(formattedDuration)) {
                    parentView.findViewById(R.id.video_length).setVisibility(View.VISIBLE);
                    ((TextView) parentView.findViewById(R.id.video_length)).setText
                            (formattedDuration);
                } else {
                    parentView.findViewById(R.id.video_length).setVisibility(View.GONE);
                }
            }

            // Set when the standard video overlay is shown. The article-type badge is then
            // skipped, so the two do not overlap.
            boolean isVideo = false;
            // Both image views start hidden; the one that matches the article is then shown.
            if (parentView.findViewById(R.id.image) != null) {
                parentView.findViewById(R.id.image).setVisibility(View.GONE);
                if (parentView.findViewById(R.id.image_recipe) != null) {
                    parentView.findViewById(R.id.image_recipe).setVisibility(View.GONE);
                }

                if (article.getImage() != null && !TextUtils.isEmpty(article.getImage().getUrl())) {

                    if (parentView.findViewById(R.id.image_layout) != null) {
                        parentView.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                    }

                    ImageView imageView = parentView.findViewById(R.id.image);

                    // special custom case for the recipes
                    if (parentView.findViewById(R.id.image_recipe) != null && article
                            .getInternalType() == ArticleInternalType.RECIPE) {
                        // Recipes use a separate image view when the layout has one.
                        imageView = parentView.findViewById(R.id.image_recipe);
                    }

                    imageView.setVisibility(View.VISIBLE);
                    String url = article.getImage().getUrl();
                    // The URL is built for the view's measured size from getImageViewSize, so the
                    // image service returns a fitting picture.
                    Size size = UtilsBase.getImageViewSize(imageView);
                    String buildUrl = UtilsBase.buildImageUrl(url, size.getWidth(), size.getHeight(), false, false);

                    UtilsBase.setImage(imageView, buildUrl, true);

                    if (parentView.findViewById(R.id.media) != null) {
                        // The transparent drawable marks "no icon", so the media overlay is hidden
                        // in that case.
                        if (article.getHpIcon() != R.drawable.transparent_image) {
                            ((ImageView) parentView.findViewById(R.id.media)).setImageResource(article
                                    .getHpIcon());
                            parentView.findViewById(R.id.media).setVisibility(View.VISIBLE);
                        } else {
                            parentView.findViewById(R.id.media).setVisibility(View.GONE);
                        }
                    }

                    // Standard video includes
                    if (parentView.findViewById(R.id.hp_video_standard_layout) != null) {
                        // The video overlay needs both the layout include and a main media type
                        // flagged as video.
                        if (article.getMainMediaType() != null && article
                                .getMainMediaType().isVideo()) {
                            parentView.findViewById(R.id.hp_video_standard_layout).setVisibility(View.VISIBLE);
                            isVideo = true;
                        } else {
                            parentView.findViewById(R.id.hp_video_standard_layout).setVisibility(View.GONE);
                        }
                    }

                } else {
                    if (parentView.findViewById(R.id.image_layout) != null) {
                        parentView.findViewById(R.id.image_layout).setVisibility(View.GONE);
                    }
                    if (parentView.findViewById(R.id.media) != null) {
                        parentView.findViewById(R.id.media).setVisibility(View.GONE);
                    }
                }

            }

            // The section label is shown only when present and enabled by
            // ArticleHpCommons.HP_HAS_SECTION_INFO; both the layout and the text view are toggled.
            String section = article.getLabel();
            if (!TextUtils.isEmpty(section) && ArticleHpCommons.HP_HAS_SECTION_INFO) {

                if (parentView.findViewById(R.id.section_layout) != null) {
                    parentView.findViewById(R.id.section_layout).setVisibility(View.VISIBLE);
                }

                if (parentView.findViewById(R.id.section) != null) {
                    parentView.findViewById(R.id.section).setVisibility(View.VISIBLE);
                    ((TextView) parentView.findViewById(R.id.section)).setText(section);
                }

            } else {
                if (parentView.findViewById(R.id.section_layout) != null) {
                    parentView.findViewById(R.id.section_layout).setVisibility(View.GONE);
                }
                if (parentView.findViewById(R.id.section) != null) {
                    parentView.findViewById(R.id.section).setVisibility(View.GONE);
                }
            }

            // Partner visibility is only set when ArticleCommons.SPECIAL_MADAME_CHANGES is on;
            // otherwise the layout's default stays.
            if (parentView.findViewById(R.id.partner) != null) {
                if (ArticleCommons.SPECIAL_MADAME_CHANGES) {
                    parentView.findViewById(R.id.partner).setVisibility((article.isPartnerArticle
                            ()) ? View.VISIBLE :
                            View.GONE);
                }
            }

            // The hot badge is hidden first, so a recycled card does not keep it when the article
            // is older.
            if (parentView.findViewById(R.id.hot) != null) {
                parentView.findViewById(R.id.hot).setVisibility(View.GONE);
            }

            if (parentView.findViewById(R.id.hot) != null) {

                // Minutes since the article was created.
                long publicationTime = TimeUnit.MILLISECONDS.toMinutes(System
                        .currentTimeMillis() - article.getCreatedTimestamp());

                // Under 60 minutes the label shows the minutes (45 gives the super-hot text with
                // 45). From 60 to 119 minutes a generic hot text is shown. Older articles, and
                // negative ages from creation times in the future, keep the badge hidden.
                if (publicationTime >= 0 && publicationTime < TimeUnit.HOURS.toMinutes(2)) {
                    parentView.findViewById(R.id.hot).setVisibility(View.VISIBLE);

                    if (publicationTime < TimeUnit.HOURS.toMinutes(1)) {
                        ((TextView) parentView.findViewById(R.id.hot)).setText
                                (getString(R.string.section_super_hot_time, publicationTime));
                    } else {
                        ((TextView) parentView.findViewById(R.id
                                .hot)).setText(getString(R.string.section_hot_time));
                    }


                }
            }

            // Already-read articles show the read frame.
            if (parentView.findViewById(R.id.read_frame) != null) {
                parentView.findViewById(R.id.read_frame).setVisibility((article.isRead()) ? View
                        .VISIBLE : View.GONE);
            }

            // The type badge is hidden when the article has no internal type or its type has no
            // graphic (-1), and it is skipped for videos.
            if (parentView.findViewById(R.id.article_type_layout) != null && !isVideo) {

                if (article.getInternalType() == null || article.getInternalType().getGfxId() == -1) {
                    parentView.findViewById(R.id.article_type_layout).setVisibility(View.GONE);
                } else {
                    parentView.findViewById(R.id.article_type_layout).setVisibility(View.VISIBLE);

                    ((ImageView) parentView.findViewById(R.id.article_type_gfx)).setImageResource
                            (article.getInternalType().getGfxId());
                    ((TextView) parentView.findViewById(R.id.article_type_title)).setText
                            (article.getInternalType().getStringId());
                }

            }


            // Recipe info shows the preparation time and difficulty when available; the dot
            // between them appears only when both are present.
            if (parentView.findViewById(R.id.recipe_layout) != null) {
                if (article.getRecipe() != null) {

                    parentView.findViewById(R.id.recipe_layout).setVisibility(View.VISIBLE);
                    if (article.getRecipe().getPreparationTime() > 0 &&
                            !TextUtils.isEmpty(article.getRecipe().getDifficultyName())) {
                        parentView.findViewById(R.id.recipe_dot).setVisibility(View.VISIBLE);
                    } else {
                        parentView.findViewById(R.id.recipe_dot).setVisibility(View.GONE);
                    }

                    if (article.getRecipe().getPreparationTime() > 0) {
                        parentView.findViewById(R.id.recipe_preparation).setVisibility(View
                                .VISIBLE);
                        ((TextView) parentView.findViewById(R.id.recipe_preparation)).setText
                                (ArticleUtils.getRecipeTimeFormatted(article.getRecipe()
                                        .getPreparationTime()));
                    } else {
                        parentView.findViewById(R.id.recipe_preparation).setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(article.getRecipe().getDifficultyName())) {
                        parentView.findViewById(R.id.recipe_difficulty).setVisibility(View.VISIBLE);
                        ((TextView) parentView.findViewById(R.id.recipe_difficulty)).setText
                                (article.getRecipe().getDifficultyName());
                    } else {
                        parentView.findViewById(R.id.recipe_difficulty).setVisibility(View.GONE);
                    }

                } else {
                    parentView.findViewById(R.id.recipe_layout).setVisibility(View.GONE);
                }

            }

            // Each bind replaces the listener, which captures the current article.
            parentView.findViewById(R.id.clickable).setOnClickListener(v -> proceedWithArticleClick(article));

        }
    }

    // Binds a poll card: the question text, then the answers built by QCMUtils with the "HP"
    // context label.
    protected void proceedWithQCM(View item, ArticleBase article) {
        if (getActivity() != null && item.findViewById(R.id.text) != null) {
            ((TextView) item.findViewById(R.id.text)).setText(article.getTitle());

            QCMUtils.proceedWithQCM(LayoutInflater.from
                            (getActivity()), item, article.getPoll(),
                    false, "HP");
        }
    }

    // Binds one recommendation. The visible image, title and "Par" source line come from this
    // app's views. The SDK's own title view is also added, transparent and at size 0, inside a
    // hidden container. A tap logs a paid or recommended stat, then lets the SDK handle paid items
    // and opens organic ones with tracking parameters.
    protected void proceedWithTaboolaSingleItem(View view,
                                                TaboolaItem taboolaItem) {

        ImageView itemImageView = view.findViewById(R.id.image);

        // Items without an image show the placeholder drawable, so a recycled card keeps no
        // earlier image.
        if (!TextUtils.isEmpty(taboolaItem.getImage())) {
            Picasso.get().load(taboolaItem.getImage()).into(itemImageView);
        } else {
            itemImageView.setImageResource(R.drawable.placeholder);
        }

        ((TextView) view.findViewById(R.id.title)).setText(taboolaItem.getTitle());
        ((TextView) view.findViewById(R.id.partner_par)).setText("Par " + taboolaItem
                .getSource());

        // The SDK returns a title view for the recommendation item. It may already sit in another
        // recycled card.
        TBTextView textView = taboolaItem.getRecommendationItem().getTitleView(getContext());

        // An Android view can have only one parent, so the SDK view is detached from its previous
        // card before it is added here.
        if (textView.getParent() != null) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
        // Transparent text at size 0 keeps the view attached but invisible.
        textView.setTextColor(Color.TRANSPARENT);
        textView.setTextSize(0);

        ((ViewGroup) view.findViewById(R.id.taboola_fake_view)).addView(textView);

        // The clickable view id comes from the ads module's resources, where the Taboola item
        // layouts are declared.
        view.findViewById(fr.fentefen.ads.R.id.clickable).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getContext() != null) {
                    Map<String, Object> extraData = new HashMap<>();

                    extraData.put("ad_provider",
                            "Taboola");
                    extraData.put("ad_type",
                            (!taboolaItem.isOrganic()) ? "Paid" :
                                    "Recommended");

                    StatsManager.handleStat(getContext(), 4, extraData);
                }

                // Paid items go through the SDK click handler. Organic items open their URL only
                // when it is non-empty.
                if (!taboolaItem.isOrganic()) {
                    taboolaItem.getRecommendationItem().handleClick(getContext());
                } else {
                    if (!TextUtils.isEmpty(taboolaItem.getUrl())) {
                        TaboolaUtils.openUrl(getActivity(), taboolaItem.getUrl() +
                                "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe");
                    }
                }
            }
        });

    }

    // Shows the loading area again. For a search parent, a valid sentence (non-null) shows the
    // shimmer placeholder; otherwise the hot tags or their empty view appear, as chosen by
    // mIsThereAnyHotTagsToShow, and the no-result view is hidden. Other sections just show the
    // placeholder. The shimmer state is then updated.
    public void resetView() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);

            // Only search parents implement SearchSentence; this branch is skipped for every other
            // section.
            if (getParentFragment() != null && getParentFragment() instanceof SearchSentence) {
                // isSearchValid returns the current sentence, or null when there is no search to
                // run.
                if (((SearchSentence) getParentFragment()).isSearchValid() != null) {
                    getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                    getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                    getView().findViewById(R.id.hp_placeholder).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);
                    if (mIsThereAnyHotTagsToShow) {
                        getView().findViewById(R.id.hot_tags_view).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                        getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.VISIBLE);
                    }
                }
                getView().findViewById(R.id.search_no_result_layout).setVisibility(View.GONE);
            } else {
                // Non-search sections have no hot-tags or no-result views to toggle.
                getView().findViewById(R.id.hp_placeholder).setVisibility(View.VISIBLE);
            }
        }
        handleShimmerAnimation();
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putLong("category_id", mCategoryId);
        outState.putBoolean("visible", mIsFragmentVisible);
    }

    // Stores the visibility and starts or ends the indexing session to match.
    public void setFragmentVisible(boolean isVisible) {
        mIsFragmentVisible = isVisible;
        if (isVisible) {
            startIndexing();
        } else {
            stopIndexing();
        }
    }

    // Prefers the host activity's own snack handling. Otherwise a long Snackbar is attached to the
    // parent fragment's view when there is one, else to this fragment's view, and nothing is shown
    // if neither exists.
    protected void showSnack(String message) {
        if (getActivity() != null && getActivity() instanceof SnackMessageSimplified) {
            ((SnackMessageSimplified) getActivity()).showSnack(message);
        } else {
            View parentView = getView();
            // The parent's view is preferred so the snack is placed over the whole container and
            // not inside a single page.
            if (getParentFragment() != null) {
                parentView = getParentFragment().getView();
            }
            if (parentView != null) {
                Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG);
                UtilsBase.formatSnackBar(snackbar.getView());
                snackbar.show();
            }
        }
    }

    // Acts on the first item of the type only. State 1 rebinds it and state 2 removes it; any
    // other state is ignored.
    @Override
    public void updateSection(HPItemType itemType, int state) {
        if (mItems != null && itemType != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (itemType.equals(mItems.get(i).getType())) {

                    // The loop returns right after the first match, so removing inside it cannot
                    // skip items.
                    switch (state) {
                        case 1:
                            mAdapter.notifyItemChanged(i);
                            break;
                        case 2:
                            mItems.remove(i);
                            mAdapter.notifyItemRemoved(i);
                            break;
                    }

                    return;
                }
            }
        }
    }

    /**
     * abstract function that binds a view whose card type is handled by the subclass
     *
     * @param item     the view to bind
     * @param type     the card type
     * @param hpItem   the item to bind to the view
     * @param position the position of the item
     */
    protected abstract void bindView(View item, int type, HPItem hpItem, int position);

    // Subclass hook called once per newly created view of a subclass-owned card type (normal,
    // weather, widgets, kiosk, astro, game app, subscription cards), for one-time setup; per-item
    // data goes through bindView.
    protected abstract void fillView(View item, int type);

    /**
     * notify the fragment that it should display a message telling the user
     * something once the page will appear
     *
     * @param textToast the text of the message
     */
    public void fragmentShouldDisplayToastOnStart(String textToast) {
        // The message is stored and shown by onStart, so it waits until the page actually starts.
        mOnStartTextToast = textToast;
    }

    // Main loader id: the category id plus 3000, for example 3012 for category 12. It keeps every
    // section's loader id distinct from the others.
    protected int getLoaderId() {
        return (int) mCategoryId + 3000;
    }

    // Subclass hook giving the layout for a subclass-owned card type; returning -1 selects the
    // default normal layout.
    protected abstract int getViewId(int articleType);

    /**
     * This method takes the items acquired by the loader manager and adds or modify the content
     * to present it. After that the views are notified.
     */
    protected abstract void handleMainLoaderItems();

    // Nothing to release: mItems keeps its copied HPItem objects, not the cursor.
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    // Handles three loaders. The flash loader (11000) refills mFlashes and rebinds the flash card.
    // The main loader rebuilds mItems and runs the processing chain. Loader 13000 refreshes the
    // favourites. Closed or null cursors are ignored.
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A closed cursor can arrive after a reset and must not be read.
        if (cursor != null && !cursor.isClosed()) {

            // if FlashSection
            if (mFlashesSection && loader.getId() == 11000 && cursor.moveToFirst()) {
                // The flash list is rebuilt entirely; rows that yield no article are skipped. Only
                // the first FLASH card is rebound, and nothing else runs in this branch.
                mFlashes.clear();
                while (!cursor.isAfterLast()) {
                    HPItem item = HPItem.Companion.newInstance(cursor);
                    if (item != null && item.getArticle() != null) {
                        mFlashes.add(item.getArticle());
                    }
                    cursor.moveToNext();
                }

                // If no FLASH card exists yet, the articles wait in mFlashes until the card is
                // bound.
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).getType() == FLASH) {
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }

                return;
            }

            // The main branch also needs an activity, since the chain below reads preferences and
            // resources.
            if (loader.getId() == getLoaderId() && getActivity() != null) {


                // The list is rebuilt on each delivery, so items added by addAds or formatEvents
                // are recreated each time.
                mItems.clear();
                // A new delivery ends any pending pagination request and allows the next page to
                // be asked for.
                mIsLoading = false;

                if (cursor.moveToFirst()) {

                    if (getView() != null) {
                        getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.hp_error_occured).setVisibility(View.GONE);
                        getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);
                        getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                        getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View.GONE);
                    }
                    // Every row becomes an item, including a null one if a row cannot be parsed.
                    while (!cursor.isAfterLast()) {
                        mItems.add(HPItem.Companion.newInstance(cursor));
                        cursor.moveToNext();
                    }

                    if (mCategoryId == GraphQLCategories.SEARCH || mCategoryId ==
                            GraphQLCategories.SEARCH_RECIPE) {
                        // A single NO_SEARCH_RESULT row means the search found nothing: the list
                        // is emptied and only the no-result view is left visible.
                        if (mItems.size() == 1 && mItems.get(0) != null && mItems.get(0).getType
                                () == HPItemType.NO_SEARCH_RESULT) {
                            mItems.clear();
                            getView().findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.hot_tags_view).setVisibility(View.GONE);
                            getView().findViewById(R.id.hot_tags_view_empty).setVisibility(View
                                    .GONE);
                            getView().findViewById(R.id.hp_placeholder).setVisibility(View.GONE);
                            getView().findViewById(R.id.search_no_result_layout).setVisibility
                                    (View.VISIBLE);
                        }
                    }

                } else {
                    resetView();
                }

                handleShimmerAnimation();

                if (mCategoryId == GraphQLCategories.MA_UNE_LIST || mCategoryId ==
                        GraphQLCategories.MA_UNE_GRID) {
                    // In the Ma Une sections, pull-to-refresh is only enabled when
                    // isThereAnyMauUneCategory reports at least one selected category.
                    mSwipeRefreshLayout.setEnabled(ArticleDirectDatabase.isThereAnyMauUneCategory
                            (getContext()));
                }

                // ask for flash loader if needed
                for (int i = 0; i < mItems.size(); i++) {
                    // The first FLASH item turns on mFlashesSection, so onCreateLoader will build
                    // the flash loader.
                    if (mItems.get(i).getType() == FLASH) {

                        mFlashesSection = true;

                        Loader<Cursor> currentFlashLoader = LoaderManager.getInstance(this)
                                .getLoader(11000);
                        // An existing flash loader is restarted so it queries again; the first
                        // time it is initialised.
                        if (currentFlashLoader != null) {
                            LoaderManager.getInstance(this).restartLoader(11000, null, this);
                        } else {
                            LoaderManager.getInstance(this).initLoader(11000, null, this);
                        }
                        break;
                    }
                }

                // *** SPECIFIC CASES FOR HP ***

                handleMainLoaderItems();

                // Nexus ads blocks
                addAds();

                // Events Push-subscribe
                formatEvents();

                // Favourites bloc
                addFavouriteBloc(false);

                // Special case for rate-me widget
                if (mCategoryId == GraphQLCategories.MAIN_HP && RateMeUtils.INSTANCE.canShowRateMe(getContext())) {
                    // The rate-me widget goes at its configured position, moved past any ensemble
                    // or event run. It must run last so it sees the final list, ads and favourites
                    // included.
                    int rateMePosition = getPossibleItemPosition(ArticleHpCommons.RATE_ME_WIDGET_POSITION);
                    // It is only inserted strictly inside the list, never appended at the end.
                    // Example: a target of 7 in a list of 7 items inserts nothing.
                    if (mItems.size() > rateMePosition) {
                        mItems.add(rateMePosition, new HPItem(RATE_ME, null, null, null, null, null, null, null));
                    }
                }

                // Ends the pull-to-refresh spinner and redraws the whole list once, after all
                // insertions. That is why addFavouriteBloc was called without notifying.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();

                // Uncategorized and topic containers are told that the items changed.
                if (mCategoryId == GraphQLCategories.UNCATEGORIZED || mCategoryId == GraphQLCategories.TOPIC) {
                    if (getParentFragment() != null) {
                        if (getParentFragment() instanceof HpFragmentContainer) {
                            ((HpFragmentContainer) getParentFragment()).itemsRefreshed();
                        }
                    }
                }
            } else if (loader.getId() == 13000) {
                // Keeps at most five usable favourites. Rows that yield null do not use a slot (i
                // is decremented). Any usable row past the fifth sets mIsMoreFavourites. Example:
                // seven valid rows give five favourites, the flag set, and an adapter count of
                // six.
                mFavourites.clear();
                mIsMoreFavourites = false;
                if (cursor.moveToFirst()) {

                    int i = 0;
                    while (!cursor.isAfterLast()) {

                        // Only the first five usable rows are kept; the counter ignores unusable
                        // ones.
                        if (i < 5) {
                            if (HPItem.Companion.newInstance(cursor) != null) {
                                mFavourites.add(HPItem.Companion.newInstance(cursor));
                            } else {
                                // Compensates for the increment below, so a null row does not
                                // count toward the five.
                                i--;
                            }
                        } else {
                            mIsMoreFavourites = true;
                        }
                        i++;
                        cursor.moveToNext();
                    }
                }

                // Fewer than three favourites remove the bloc; three or more insert it
                // (addFavouriteBloc ignores a bloc already present) and notify.
                if (mFavourites.size() >= 3) {
                    addFavouriteBloc(true);
                } else {
                    hideSection(FAVOURITE);
                }

                if (mFavouriteAdapter != null) {
                    mFavouriteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        populateArguments(savedInstanceState);
    }

    // ONE PLUS X

    @Override
    public void setOnePlusXAudience(Map<String, String> onePlusXAudience) {
        mOnePlusXAudience = onePlusXAudience;
    }

    // Factory a host uses to obtain the section fragment for a category id and initial visibility.
    public interface HPFragmentInterface {

        HPFragment getHPFragment(long categoryId, boolean isVisible);

    }

    // Horizontal strip of mixed "essentiel" entries. An entry with an article is bound as an
    // article and opens the article screen; otherwise its link profile is shown and opens the URL
    // in an external view. The first and last cards get outer padding.
    private class EssentielAdapter extends RecyclerView.Adapter<EssentielAdapter.ViewHolder> {

        /**
         * Entries from the item's mixed content, in display order.
         */
        private List<ArticleBaseLinkProfile> mItems;

        public EssentielAdapter(List<ArticleBaseLinkProfile> items) {
            mItems = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .graphql_hp_essentiel_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            View parentView = holder.itemView;

            // The article takes precedence when an entry carries both an article and a link
            // profile.
            ArticleBase item = mItems.get(position).getArticleBase();

            // Article parsing
            if (item != null) {

                item = mItems.get(position).getArticleBase();

                // Title & subtitle
                ((TextView) parentView.findViewById(R.id.item_title)).setText(Html.fromHtml(item
                        .getTitle()));

                if (!TextUtils.isEmpty(item.getSubTitle())) {
                    // Here the premium marker goes after the subtitle, not after the title.
                    String subtitle = item.getSubTitle() + ((item
                            .isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM) ?
                            CommonsBase.CHAR_FENBELIX_PREMIUM :
                            "");
                    parentView.findViewById(R.id.item_subtitle).setVisibility(View.VISIBLE);
                    ((TextView) parentView.findViewById(R.id.item_subtitle)).setText(Html
                            .fromHtml(subtitle));
                } else {
                    parentView.findViewById(R.id.item_subtitle).setVisibility(View.GONE);
                }

                // GFX
                if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                    int gfxSize = getResources().getDimensionPixelSize(R.dimen
                            .graphql_essentiel_gfx_size);
                    String url = UtilsBase.buildImageUrl(item.getImage().getUrl(), gfxSize, gfxSize,
                            true, true);
                    Picasso.get().load(url).placeholder(R.drawable.essentiel_image_placeholder)
                            .transform(new CircleTransform()).into((ImageView) parentView.findViewById(R.id.item_gfx));
                } else {
                    ((ImageView) parentView.findViewById(R.id.item_gfx)).setImageResource(R.drawable.essentiel_image_placeholder);
                }

                final ArticleBase finalItem = item;
                parentView.findViewById(R.id.main_view).setOnClickListener(v -> proceedWithArticleClick(finalItem));

            } else if (mItems.get(position).getLinkProfile() != null) {
                // Link entries show their title and subtitle as plain text, without HTML parsing.
                LinkProfile linkProfile = mItems.get(position).getLinkProfile();

                // Link parsing

                // Title & subtitle
                ((TextView) parentView.findViewById(R.id.item_title)).setText(linkProfile.getTitle());

                if (!TextUtils.isEmpty(linkProfile.getSubTitle())) {
                    parentView.findViewById(R.id.item_subtitle).setVisibility(View.VISIBLE);
                    ((TextView) parentView.findViewById(R.id.item_subtitle)).setText(linkProfile
                            .getSubTitle());
                } else {
                    parentView.findViewById(R.id.item_subtitle).setVisibility(View.GONE);
                }

                // GFX
                if (!TextUtils.isEmpty(linkProfile.getImageUrl())) {
                    int gfxSize = getResources().getDimensionPixelSize(R.dimen
                            .graphql_essentiel_gfx_size);
                    String url = UtilsBase.buildImageUrl(linkProfile.getImageUrl(), gfxSize, gfxSize,
                            true, true);
                    Picasso.get().load(url).transform(new CircleTransform()).into((ImageView) parentView
                            .findViewById(R.id.item_gfx));
                } else {
                    Picasso.get().load(R.drawable.placeholder)
                            .transform(new CircleTransform()).into((ImageView) parentView.findViewById(R.id
                            .item_gfx));
                }

                final LinkProfile finalLinkProfile = linkProfile;
                // The URL is captured when the view is bound and opened with ACTION_VIEW in a
                // separate task.
                parentView.findViewById(R.id.main_view).setOnClickListener(v -> {

                    if (getActivity() != null && getActivity().getApplication() instanceof
                            LeFenbelixApplicationInterface) {
                        Intent intentLink = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(finalLinkProfile.getUrl()));
                        intentLink.setAction(Intent.ACTION_VIEW);
                        intentLink.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        getActivity().startActivity(intentLink);
                    }
                });

            }

            // Only the first card gets left padding and only the last gets right padding, so the
            // strip is inset at both ends without doubling the space between cards.
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) parentView.getLayoutParams()).leftMargin = getResources
                        ().getDimensionPixelSize(R.dimen.default_items_padding);
            } else {
                ((ViewGroup.MarginLayoutParams) parentView.getLayoutParams()).leftMargin = 0;
            }

            // With a single entry, position 0 is also the last one and gets both paddings.
            if (position == mItems.size() - 1) {
                ((ViewGroup.MarginLayoutParams) parentView.getLayoutParams()).rightMargin = getResources
                        ().getDimensionPixelSize(R.dimen.default_items_padding);

            } else {
                ((ViewGroup.MarginLayoutParams) parentView.getLayoutParams()).rightMargin = 0;
            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

    // Horizontal strip drawn from mTaboolaItems; it is empty until a response arrives, and
    // proceedWithTaboolaItems redraws it.
    private class TaboolaAdapter extends RecyclerView.Adapter<TaboolaAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate((CommonsBase.sIsTabletVersion) ?
                    R.layout.graphql_hp_taboola_single_item_tablet
                    : R.layout.graphql_hp_taboola_single_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Cards use the full margin on the outer edges and the small margin between cards.
            if (mTaboolaItems != null) {
                proceedWithTaboolaSingleItem(holder.itemView, mTaboolaItems.get
                        (position));


                // Example with four items: left margins are full, small, small, small and right
                // margins small, small, small, full.
                if (position == 0) {
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                            .leftMargin = getResources().getDimensionPixelSize(R.dimen
                            .activity_margin);
                } else {
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                            .leftMargin = getResources().getDimensionPixelSize(R.dimen
                            .small_activity_margin);
                }

                if (position == mTaboolaItems.size() - 1) {
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                            .rightMargin = getResources().getDimensionPixelSize(R.dimen
                            .activity_margin);
                } else {
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                            .rightMargin = getResources().getDimensionPixelSize(R.dimen
                            .small_activity_margin);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero items while the list is null, so the strip can be created before the response
            // arrives.
            return mTaboolaItems != null ? mTaboolaItems.size() : 0;
        }

        // ViewHolder

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

    // ZOOM ADAPTER

    private class ZoomAdapter extends RecyclerView.Adapter<ZoomAdapter.ViewHolder> {

        /**
         * Card types: article with image, article without image, and the trailing "more" card.
         */
        private static final int CARD_TYPE_IMAGE = 1;
        private static final int CARD_TYPE_NO_IMAGE = 2;
        private static final int CARD_TYPE_MORE = 3;
        /**
         * Articles of the zoom or gallery block, in display order.
         */
        private List<ArticleBase> mArticles;
        private boolean isZoom;
        /**
         * Target of the "more" card. An empty value removes that card from the count.
         */
        private String url;

        /**
         * isZoom chooses the zoom layouts over the gallery ones for article cards.
         */
        public ZoomAdapter(List<ArticleBase> articles, String url, boolean isZoom) {
            mArticles = articles;
            this.url = url;
            this.isZoom = isZoom;
        }

        /**
         * True if any article is a recipe. The "more" card height then matches recipe images.
         */
        private boolean isThereAnyRecipe() {
            for (ArticleBase article : mArticles) {
                if (article.getType() == ArticleType.RECIPE) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;
            // Unknown view types fall back to the no-image layout.
            switch (viewType) {

                case CARD_TYPE_IMAGE:
                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            (isZoom) ? R.layout.graphql_hp_zoom_single_item_tablet :
                                    R.layout.graphql_hp_gallery_single_item_tablet :
                            (isZoom) ?
                                    R.layout.graphql_hp_zoom_single_item :
                                    R.layout.graphql_hp_gallery_single_item;
                    break;

                case CARD_TYPE_NO_IMAGE:
                default:
                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            (isZoom) ? R.layout.graphql_hp_zoom_single_no_image_item_tablet :
                                    R.layout.graphql_hp_gallery_single_no_image_item_tablet :
                            (isZoom) ? R.layout.graphql_hp_zoom_single_no_image_item :
                                    R.layout.graphql_hp_gallery_single_no_image_item;
                    break;

                case CARD_TYPE_MORE:
                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_zoom_more_tablet :
                            R.layout.graphql_hp_zoom_more;

                    break;
            }
            final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                    false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Article cards go through proceedWithArticle. The "more" card's background height is
            // matched to the neighbouring images, and its tap opens the block URL.
            if (getItemViewType(position) != CARD_TYPE_MORE) {
                proceedWithArticle(holder.itemView, mArticles.get(position));
            } else {
                // special rules for the last item
                // 1 we calculate the right height
                // 2 we add a onClickListener on the view

                if (holder.itemView.findViewById(R.id.zoom_more_background) != null) {
                    // With recipes present, the gradient uses the image width dimension as its
                    // height; otherwise the image height dimension.
                    int gradientHeight = isThereAnyRecipe() ? ((CommonsBase.sIsTabletVersion) ?
                            getResources().getDimensionPixelSize(R.dimen
                                    .graphql_zoom_image_width_tablet) :
                            getResources().getDimensionPixelSize(R.dimen
                                    .graphql_zoom_image_width)) :
                            ((CommonsBase.sIsTabletVersion) ?
                                    getResources().getDimensionPixelSize(R.dimen
                                            .graphql_zoom_image_height_tablet) :
                                    getResources().getDimensionPixelSize(R.dimen
                                            .graphql_zoom_image_height));

                    holder.itemView.findViewById(R.id.zoom_more_background).getLayoutParams()
                            .height = gradientHeight;
                }


                // The listener captures the adapter's URL, which is fixed for the adapter's life.
                holder.itemView.findViewById(R.id.clickable).setOnClickListener(v -> {

                    if (getActivity() != null && getActivity()
                            .getApplicationContext() instanceof LeFenbelixApplicationInterface) {

                        Map<String, Object> extraData = new HashMap<>();
                        extraData.put("url", url);
                        ((LeFenbelixApplicationInterface) getActivity().getApplicationContext())
                                .openActivity(getActivity(), 17,
                                        extraData);
                    }

                });
            }

            // Only the outer cards get padding; getItemCount includes the "more" card, so it
            // counts as last when present.
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin =
                        getResources().getDimensionPixelSize(R.dimen.default_items_padding);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin =
                        0;
            }

            if (position == getItemCount() - 1) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin =
                        getResources().getDimensionPixelSize(R.dimen.default_items_padding);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin
                        = 0;
            }
        }

        @Override
        public int getItemCount() {
            // One extra card when a URL is set; 5 articles and a URL give 6.
            return TextUtils.isEmpty(url) ? mArticles.size() : mArticles.size() + 1;
        }

        /**
         * The last position is the "more" card when a URL is set. Other cards are typed by whether
         * the article has an image object at all, not by its URL.
         */
        @Override
        public int getItemViewType(int position) {
            // if the view is the last one
            if (!TextUtils.isEmpty(url) && position == getItemCount() - 1) {
                return CARD_TYPE_MORE;
            }
            return (mArticles.get(position).getImage() != null) ? CARD_TYPE_IMAGE :
                    CARD_TYPE_NO_IMAGE;
        }

        // ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

    // ZOOM PARTNER ADAPTER

    private class ZoomPartnerAdapter extends RecyclerView.Adapter<ZoomPartnerAdapter.ViewHolder> {

        /**
         * Articles of the partner block, each bound with proceedWithArticle.
         */
        private List<ArticleBase> mArticles;

        /**
         * A single card layout, in phone or tablet form, serves every item.
         */
        public ZoomPartnerAdapter(List<ArticleBase> articles) {
            mArticles = articles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;
            if (CommonsBase.sIsTabletVersion) {
                layoutId = R.layout.graphql_hp_zoom_single_item_partner_tablet;
            } else {
                layoutId = R.layout.graphql_hp_zoom_single_item_partner;
            }
            final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                    false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            proceedWithArticle(holder.itemView, mArticles.get(position));

            // Same outer and inner margin scheme as the Taboola strip: full margin at both ends,
            // small margin between cards.
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin =
                        getResources().getDimensionPixelSize(R.dimen.activity_margin);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin =
                        getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
            }

            if (position == mArticles.size() - 1) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin =
                        getResources().getDimensionPixelSize(R.dimen.activity_margin);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).rightMargin =
                        getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
            }
        }

        @Override
        public int getItemCount() {
            return mArticles.size();
        }

        // ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

    // RECYCLER VIEW

    protected class HPAdapter extends RecyclerView.Adapter<HPAdapter.ViewHolder> {
        /**
         * View-type ids returned by getItemViewType and used in both switches. Each must be
         * distinct, since RecyclerView recycles views by this value. The protected ones are the
         * card types subclasses may need to recognise.
         */
        static final int CARD_TYPE_FIRST = 0;
        static final int CARD_TYPE_EMPHASIS = 1;
        static final int CARD_TYPE_NORMAL = 2;
        static final int CARD_TYPE_NO_IMAGE = 3;
        static final int CARD_TYPE_ZOOM = 4;
        /**
         * Protected so subclasses can match the flash, weather and game-app types in bindView and
         * fillView.
         */
        protected static final int CARD_TYPE_FLASH = 9;
        protected static final int CARD_TYPE_WEATHER_SETUP = 17;
        protected static final int CARD_TYPE_WEATHER_DATA = 18;
        protected static final int CARD_TYPE_GAME_APP = 30;
        static final int CARD_TYPE_GALLERY = 49;
        static final int CARD_TYPE_KIOSK = 50;
        static final int CARD_TYPE_TOPIC_FIRST_MAGAZINE = 42;
        static final int CARD_TYPE_EVENT_FIRST = 34;
        static final int CARD_TYPE_EVENT_NORMAL = 35;
        static final int CARD_TYPE_ELECTION_SUBSCRIBE = 53;
        static final int CARD_TYPE_ELECTION_RESULT = 54;
        static final int CARD_TYPE_LAST_PARTNER_TOPIC = 55;
        static final int CARD_TYPE_ENSEMBLE_FIRST = 36;
        static final int CARD_TYPE_ENSEMBLE_MAIN = 37;
        static final int CARD_TYPE_ENSEMBLE_NORMAL = 38;
        static final int CARD_TYPE_ZOOM_SINGLE = 39;
        static final int CARD_TYPE_GALLERY_SINGLE = 45;
        static final int CARD_TYPE_ZOOM_PARTNER = 40;
        static final int CARD_TYPE_ENSEMBLE_MORE_ITEMS = 41;
        static final int CARD_TYPE_PELLICULE_SINGLE = 43;
        static final int CARD_TYPE_PELLICULE_MULTI = 44;
        static final int CARD_TYPE_FAVOURITE_BLOC = 26;
        static final int CARD_TYPE_EVENT_PUSH = 27;
        static final int CARD_TYPE_DYNAMIC_WIDGET = 47;
        static final int CARD_TYPE_OPEN_WEBVIEW = 48;
        static final int CARD_TYPE_TOPIC_FIRST = 33;
        static final int CARD_TYPE_TABOOLA = 16;
        static final int CARD_TYPE_ADS = 11;
        static final int CARD_TYPE_LINK = 31;
        static final int CARD_TYPE_RATE_ME = 15;
        static final int CARD_TYPE_SEARCH_LOADING = 32;
        static final int CARD_TYPE_QCM = 22;
        static final int CARD_TYPE_SUBSCRIBE_HALF_PRICE = 46;
        static final int CARD_TYPE_ASTRO = 29;
        static final int CARD_TYPE_ASTRO_IN_HP = 28;
        static final int CARD_TYPE_ESSENTIEL = 52;
        static final int CARD_TYPE_SUBSCRIBE_CUISINE = 51;
        static final int CARD_TYPE_SUBSCRIBE_NEMO_TOP = 56;

        /**
         * Maps an item type to a card type. Types not listed fall back to CARD_TYPE_NORMAL.
         */
        @Override
        public int getItemViewType(int position) {

            switch (mItems.get(position).getType()) {

                // general
                case FIRST:
                    return CARD_TYPE_FIRST;

                case EMPHASIS:
                    return CARD_TYPE_EMPHASIS;

                case NORMAL_WITHOUT_PHOTO:
                    return CARD_TYPE_NO_IMAGE;

                case ZOOM:
                    return CARD_TYPE_ZOOM;

                case GALLERY:
                    return CARD_TYPE_GALLERY;

                case KIOSK:
                    return CARD_TYPE_KIOSK;

                case AD_SLOT:
                    return CARD_TYPE_ADS;

                case ESSENTIEL:
                    return CARD_TYPE_ESSENTIEL;

                // topic
                case TOPIC_FIRST_ITEM:
                    return CARD_TYPE_TOPIC_FIRST;

                case PARTNER_TOPIC_LAST_ITEM:
                    return CARD_TYPE_LAST_PARTNER_TOPIC;

                case TOPIC_FIRST_ITEM_MAGAZINE:
                    return CARD_TYPE_TOPIC_FIRST_MAGAZINE;

                // events
                case EVENT_FIRST_ITEM:
                    return CARD_TYPE_EVENT_FIRST;

                case EVENT_NORMAL:
                    return CARD_TYPE_EVENT_NORMAL;

                case EVENT_PUSH:
                    return CARD_TYPE_EVENT_PUSH;

                // ensemble
                case ENSEMBLE_FIRST_ITEM:
                    return CARD_TYPE_ENSEMBLE_FIRST;

                case ENSEMBLE_MAIN_ITEM:
                    return CARD_TYPE_ENSEMBLE_MAIN;

                case ENSEMBLE_NORMAL_ITEM:
                    return CARD_TYPE_ENSEMBLE_NORMAL;

                case ENSEMBLE_MORE_ITEMS:
                    return CARD_TYPE_ENSEMBLE_MORE_ITEMS;

                case ZOOM_SINGLE_ITEM:
                    return CARD_TYPE_ZOOM_SINGLE;

                case ZOOM_PARTNER:
                    return CARD_TYPE_ZOOM_PARTNER;

                case GALLERY_SINGLE_ITEM:
                    return CARD_TYPE_GALLERY_SINGLE;

                case PELLICULE_SINGLE:
                    return CARD_TYPE_PELLICULE_SINGLE;

                case PELLICULE_MULTI:
                    return CARD_TYPE_PELLICULE_MULTI;

                case SUBSCRIBE_SPECIAL_OFFER:
                    return CARD_TYPE_SUBSCRIBE_HALF_PRICE;

                case SUBSCRIBE_CUISINE:
                    return CARD_TYPE_SUBSCRIBE_CUISINE;

                // link

                case LINK:
                    return CARD_TYPE_LINK;

                // special

                case OPEN_WEBVIEW:
                    return CARD_TYPE_OPEN_WEBVIEW;

                case SEARCH_LOADING:
                    return CARD_TYPE_SEARCH_LOADING;

                case DYNAMIC_WIDGET:
                    return CARD_TYPE_DYNAMIC_WIDGET;

                case WEATHER:
                    // The weather type depends on a saved zip code, read again each time: empty
                    // gives the setup card, anything else the data card.
                    return (TextUtils.isEmpty(getActivity().getSharedPreferences(
                            "com.lefigaro.recipe.settings", Context
                            .MODE_PRIVATE).getString(
                            "com.lefigaro.recipe.settings.weather_zip_code", ""))) ?
                            CARD_TYPE_WEATHER_SETUP :
                            CARD_TYPE_WEATHER_DATA;

                case GAME_APP:
                    return CARD_TYPE_GAME_APP;

                case TABOOLA_AD:
                    return CARD_TYPE_TABOOLA;

                // tech

                case RATE_ME:
                    return CARD_TYPE_RATE_ME;

                case FAVOURITE:
                    return CARD_TYPE_FAVOURITE_BLOC;

                case POLL:
                    return CARD_TYPE_QCM;

                case FLASH:
                    return CARD_TYPE_FLASH;

                case ELECTION_SUBSCRIBE:
                    return CARD_TYPE_ELECTION_RESULT;

                case ELECTION_NOTIFICATION:
                    return CARD_TYPE_ELECTION_SUBSCRIBE;

                case SUBSCRIBE_NEMO_TOP:
                    return CARD_TYPE_SUBSCRIBE_NEMO_TOP;

                default:
                    return CARD_TYPE_NORMAL;
            }

        }

        /**
         * Counts content items only, leaving out Taboola cards, ad slots and the loading spinner.
         * The count is sent as the pagination offset; 20 articles plus 2 ads and the spinner give
         * 20.
         */
        public int getOffset() {
            int count = 0;
            for (HPItem hpItem : mItems) {
                if (hpItem != null && hpItem.getType() != TABOOLA_AD && hpItem.getType() !=
                        AD_SLOT && hpItem.getType() != SEARCH_LOADING) {
                    count++;
                }
            }
            return count;
        }

        /**
         * First sets the parts shared by many layouts (separator, bottom padding for a live box,
         * block title), then dispatches on card type. Most cases call a proceedWith* helper;
         * subclass types go to bindView.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            View mainView = holder.itemView;
            int cardType = getItemViewType(position);
            HPItem item = mItems.get(position);

            // Layouts without a separator view skip this.
            if (mainView.findViewById(R.id.separator) != null) {
                mainView.findViewById(R.id.separator).setVisibility
                        (separatorVisible(position) ? View.VISIBLE : View.GONE);
            }

            // The last card gets bottom padding when the parent shows a live box, so it can be
            // scrolled above the box.
            if (mainView.findViewById(R.id.layout_margin) != null) {
                if (getParentFragment() != null && getParentFragment() instanceof LiveHostChild
                        && position == getItemCount() - 1) {
                    // Padding is the live box height plus a quadruple margin while the box is
                    // visible, else 0.
                    int margin = 0;
                    if (((LiveHostChild) getParentFragment()).isLiveVisible()) {
                        margin += getResources().getDimensionPixelSize(R.dimen.live_box_height)
                                + getResources().getDimensionPixelSize(R.dimen.activity_quadruple_margin);
                    }
                    mainView.findViewById(R.id.layout_margin).setPadding(0, 0, 0, margin);
                }
            }

            // LINK items are excluded because proceedWithLink binds their title as the card title.
            if (mainView.findViewById(R.id.block_title_layout) != null && item.getType() !=
                    LINK) {

                if (!TextUtils.isEmpty(item.getTitle())) {
                    mainView.findViewById(R.id.block_title_layout).setVisibility(View.VISIBLE);
                    ((TextView) mainView.findViewById(R.id.block_title)).setText(item.getTitle());

                    if (mainView.findViewById(R.id.block_title_arrow) != null) {
                        // An arrow and a tap that opens the block URL appear only when the item
                        // has a URL. Otherwise the title is not clickable.
                        if (!TextUtils.isEmpty(item.getUrl())) {

                            mainView.findViewById(R.id.block_title_arrow).setVisibility(View.VISIBLE);
                            mainView.findViewById(R.id.block_title_layout).setOnClickListener(v -> {
                                if (getActivity() != null && getActivity()
                                        .getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                    Map<String, Object> extraData = new HashMap<>();
                                    extraData.put("url", item.getUrl());
                                    ((LeFenbelixApplicationInterface) getActivity().getApplicationContext())
                                            .openActivity(getActivity(), 17,
                                                    extraData);
                                }
                            });
                        } else {
                            mainView.findViewById(R.id.block_title_arrow).setVisibility(View.GONE);
                            mainView.findViewById(R.id.block_title_layout).setClickable(false);
                        }
                    }

                } else {
                    mainView.findViewById(R.id.block_title_layout).setVisibility(View.GONE);
                }
            }

            // Cases that share a binder are grouped.
            switch (cardType) {

                case CARD_TYPE_FIRST:
                case CARD_TYPE_EMPHASIS:
                case CARD_TYPE_NORMAL:
                case CARD_TYPE_NO_IMAGE:

                    proceedWithArticle(mainView, item.getArticle());

                    break;

                case CARD_TYPE_ASTRO:
                case CARD_TYPE_ASTRO_IN_HP:
                case CARD_TYPE_GAME_APP:
                case CARD_TYPE_WEATHER_DATA:

                    // Cards drawn by the subclass get the view, type, item and position.
                    bindView(mainView, cardType, item, position);
                    break;

                case CARD_TYPE_TOPIC_FIRST:

                case CARD_TYPE_TOPIC_FIRST_MAGAZINE:

                    // Both topic layouts share proceedWithFirstTopic; items without extra data are
                    // left unbound.
                    if (item.getOtherHpItemObject() != null) {
                        proceedWithFirstTopic(mainView, item.getOtherHpItemObject().getTopicFirstItem());
                    }
                    break;

                case CARD_TYPE_EVENT_FIRST:
                case CARD_TYPE_ENSEMBLE_FIRST:
                case CARD_TYPE_ENSEMBLE_MAIN:
                case CARD_TYPE_PELLICULE_SINGLE:

                    proceedWithArticle(mainView, item.getArticle());
                    break;

                case CARD_TYPE_ZOOM_SINGLE:
                case CARD_TYPE_GALLERY_SINGLE:

                    proceedWithArticle(mainView, item.getArticle());

                    // Zoom and gallery single cards may add a title graphic above the article.
                    if (mainView.findViewById(R.id.title_gfx) != null) {
                        if (TextUtils.isEmpty(item.getImageUrl())) {
                            mainView.findViewById(R.id.title_gfx).setVisibility(View.GONE);
                        } else {
                            mainView.findViewById(R.id.title_gfx).setVisibility(View.VISIBLE);
                            UtilsBase.setImage(((ImageView) mainView.findViewById(R.id.title_gfx)), item.getImageUrl(), false);
                        }
                    }

                    break;

                case CARD_TYPE_EVENT_NORMAL:
                case CARD_TYPE_ENSEMBLE_NORMAL:

                    proceedWithArticle(mainView, item.getArticle());

                    // The last item of an ensemble or event run gets bottom padding, closing the
                    // group.
                    int endMargin = (item.isLast()) ? getResources().getDimensionPixelSize(R
                            .dimen.default_items_padding) : 0;
                    ((ViewGroup.MarginLayoutParams) mainView.findViewById(R.id.main_view)
                            .getLayoutParams()).bottomMargin = endMargin;
                    break;

                // A braced case so partnerRecycler stays local. A new horizontal
                // ZoomPartnerAdapter is attached on every bind.
                case CARD_TYPE_ZOOM_PARTNER: {

                    ((TextView) mainView.findViewById(R.id.main_title)).setText(item.getTitle());

                    if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                        mainView.findViewById(R.id.partner_layout).setVisibility(View.VISIBLE);
                        UtilsBase.setImage((ImageView) mainView.findViewById(R.id.partner_gfx), item.getImage().getUrl(), true);
                    } else {
                        mainView.findViewById(R.id.partner_layout).setVisibility(View.GONE);
                    }

                    // The adapter holds the item's article list directly.
                    RecyclerView partnerRecycler = mainView.findViewById(R.id.recycler);
                    partnerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    partnerRecycler.setAdapter(new ZoomPartnerAdapter(item.getArticles()));
                    break;
                }

                case CARD_TYPE_ENSEMBLE_MORE_ITEMS:

                    // The "more" card shows a pluralised count of its hidden articles.
                    if (item.getArticles() != null && item.getArticles().size() > 0) {
                        ((TextView) mainView.findViewById(R.id.ensemble_more)).setText(getResources
                                ().getQuantityString(R.plurals
                                        .graphql_hp_ensemble_more_articles, item.getArticles()
                                        .size(), item.getArticles().size()));

                        // The tap expands the group in place: the placeholder is replaced by one
                        // ENSEMBLE_NORMAL_ITEM per hidden article, and only the last is flagged as
                        // last. With three articles at position 10, position 10 is changed and
                        // positions 11 and 12 are inserted.
                        mainView.findViewById(R.id.clickable).setOnClickListener(v -> {

                            // The position is looked up at tap time, since earlier insertions or
                            // removals may have moved the card.
                            int itemPosition = getItemPosition(item);
                            mItems.remove(itemPosition);

                            for (int i = 0; i < item.getArticles().size(); i++) {
                                mItems.add(itemPosition + i, new HPItem(ENSEMBLE_NORMAL_ITEM, item.getArticles().get(i), null, null, null,
                                        null, null, new OtherHpItemObject(null, null, i == item.getArticles().size() - 1, null, null, null)));
                            }

                            // Position itemPosition now holds the first expanded article, so a
                            // change notification fits; the others are inserted after it.
                            mAdapter.notifyItemChanged(itemPosition);
                            if (item.getArticles().size() > 1) {
                                mAdapter.notifyItemRangeInserted(itemPosition + 1, item.getArticles()
                                        .size() - 1);
                            }
                        });
                    }

                    break;

                case CARD_TYPE_PELLICULE_MULTI:

                    if (item.getArticles() != null && item.getArticles().size() > 0) {
                        // The second row appears only with more than two articles.
                        if (item.getArticles().size() > 2) {
                            mainView.findViewById(R.id.article_3_4).setVisibility(View.VISIBLE);
                        } else {
                            mainView.findViewById(R.id.article_3_4).setVisibility(View.GONE);
                        }

                        // All four slots are hidden first; then one slot is shown per article, up
                        // to four.
                        for (int i : PELLICULE_ARTICLES) {
                            mainView.findViewById(i).setVisibility(View.GONE);
                        }

                        for (int i = 0; i < item.getArticles().size(); i++) {
                            if (i < PELLICULE_ARTICLES.length) {
                                mainView.findViewById(PELLICULE_ARTICLES[i]).setVisibility(View
                                        .VISIBLE);
                                proceedWithArticle(mainView.findViewById(PELLICULE_ARTICLES[i]),
                                        item.getArticles().get(i));
                            }
                        }
                    }

                    break;

                // The favourites bloc is fully set up in onCreateViewHolder through the shared
                // adapter, so binding does nothing.
                case CARD_TYPE_FAVOURITE_BLOC:
                    break;

                case CARD_TYPE_EVENT_PUSH:

                    // Event cards are bound from the static event map by remote id.
                    bindEvent(mainView, item.getRemoteId());
                    break;

                case CARD_TYPE_ADS:
                    proceedWithAd(mainView, item);
                    break;

                // Binding the rate-me card counts as the user having seen the widget.
                case CARD_TYPE_RATE_ME:

                    // Notify and display app rating popup
                    RateMeUtils.INSTANCE.userHasSeenWidget(getActivity());

                    break;

                case CARD_TYPE_LINK:
                    proceedWithLink(mainView, item);
                    break;

                case CARD_TYPE_QCM:
                    proceedWithQCM(mainView, item.getArticle());
                    break;

                case CARD_TYPE_SEARCH_LOADING:

                    // load the next page of the search or tag results
                    if (!mIsLoading) {
                        // The spinner binding requests the next page once. Search sections need a
                        // SearchSentence parent and tag sections a SectionContainerFragment
                        // parent; anything else does nothing.
                        boolean isSearch = (mCategoryId == GraphQLCategories.SEARCH || mCategoryId == GraphQLCategories.SEARCH_RECIPE)
                                && getParentFragment() != null && getParentFragment() instanceof SearchSentence;
                        boolean isTag = mCategoryId == GraphQLCategories.SEARCH_TAG && getParentFragment() != null
                                && getParentFragment() instanceof SectionContainerFragment;

                        if (isSearch || isTag) {
                            // Set before scheduling, so a rebind before the next delivery is
                            // ignored.
                            mIsLoading = true;
                            // The offset is the number of content items already shown.
                            int offset = getOffset();

                            // A tag section schedules the tag worker with the parent's tag. A
                            // search section schedules the search worker only when the sentence is
                            // non-empty.
                            if (mCategoryId != GraphQLCategories.SEARCH && mCategoryId != GraphQLCategories.SEARCH_RECIPE) {
                                if (getParentFragment() != null) {
                                    GraphQLTagWorker.Companion.scheduleWork(((SectionContainerFragment) getParentFragment())
                                            .getSearchTag(), offset, GraphQLCategories.SEARCH_TAG);
                                }
                            } else {
                                String searchSentence = ((SearchSentence) getParentFragment()).isSearchValid();
                                if (!TextUtils.isEmpty(searchSentence)) {
                                    GraphQLSearchWorker.Companion.scheduleWork(searchSentence, offset, mCategoryId);
                                }
                            }
                        }
                    }

                    break;

                case CARD_TYPE_OPEN_WEBVIEW:

                    // The web-view button is only wired when the item carries a URL; it opens that
                    // URL as a topic page.
                    if (item.getOtherHpItemObject() != null && !TextUtils.isEmpty
                            (item.getOtherHpItemObject().getUrl())) {

                        mainView.findViewById(R.id.webview_button).setOnClickListener(v -> {
                            Map<String, Object> extraData = new HashMap<>();
                            extraData.put("url", item.getOtherHpItemObject().getUrl());
                            extraData.put("type", "topic");
                            ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(),
                                    3, extraData);
                        });
                    }

                    break;


                // The Taboola strip is refreshed from the cache or requested anew, as decided by
                // onBindTaboola.
                case CARD_TYPE_TABOOLA:
                    onBindTaboola(mainView);
                    break;

                case CARD_TYPE_ELECTION_RESULT:
                case CARD_TYPE_ELECTION_SUBSCRIBE:
                case CARD_TYPE_DYNAMIC_WIDGET:
                case CARD_TYPE_KIOSK:

                    // These cards are also bound by the subclass.
                    bindView(mainView, cardType, item, position);
                    break;

                case CARD_TYPE_ZOOM:
                case CARD_TYPE_GALLERY: {

                    ((TextView) mainView.findViewById(R.id.main_title)).setText(item.getTitle());

                    // A braced case for locals. The title graphic is optional, and the strip
                    // height depends on recipes, the device and whether the card is zoom or
                    // gallery.
                    if (!TextUtils.isEmpty(item.getImageUrl())) {
                        mainView.findViewById(R.id.main_title_gfx).setVisibility(View.VISIBLE);
                        UtilsBase.setImage((ImageView) mainView.findViewById(R.id.main_title_gfx), item.getImageUrl(), false);
                    } else {
                        mainView.findViewById(R.id.main_title_gfx).setVisibility(View.GONE);
                    }

                    RecyclerView zoomRecycler = mainView.findViewById(R.id.recycler);
                    // Recipe blocks use the recipe height on phone or tablet. Other blocks use the
                    // zoom or gallery height for the device.
                    int recyclerHeight = item.isThereAnyRecipe() ? ((CommonsBase.sIsTabletVersion) ?
                            getResources().getDimensionPixelSize(R.dimen.graphql_zoom_recipe_height_tablet) :
                            getResources().getDimensionPixelSize(R.dimen.graphql_zoom_recipe_height)) :
                            ((CommonsBase.sIsTabletVersion) ?
                                    ((cardType == CARD_TYPE_ZOOM) ?
                                            getResources().getDimensionPixelSize(R.dimen.graphql_zoom_height_tablet) :
                                            getResources().getDimensionPixelSize(R.dimen.graphql_gallery_height_tablet)) :
                                    ((cardType == CARD_TYPE_ZOOM) ?
                                            getResources().getDimensionPixelSize(R.dimen.graphql_zoom_height) :
                                            getResources().getDimensionPixelSize(R.dimen.graphql_gallery_height)));
                    zoomRecycler.getLayoutParams().height = recyclerHeight;
                    zoomRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    // The adapter gets the block URL, so a "more" card is added when the URL is
                    // set.
                    zoomRecycler.setAdapter(new ZoomAdapter(item.getArticles(), item.getUrl(), cardType == CARD_TYPE_ZOOM));
                    break;
                }

                case CARD_TYPE_FLASH:

                    // With notifications disabled, an enable switch is shown. Turning it on logs a
                    // stat, saves the setting, subscribes to every push and hides the switch. The
                    // flash slots are then filled from mFlashes.
                    if (getActivity() != null) {
                        SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
                        // The default true means users who never changed the setting do not see
                        // the switch.
                        if (prefs.getBoolean("com.lefigaro.recipe.settings.notifications", true)) {
                            mainView.findViewById(R.id.flash_enable_layout).setVisibility(View.GONE);
                        } else {
                            // The switch is reset to off on each bind, because the card may be a
                            // recycled view.
                            mainView.findViewById(R.id.flash_enable_layout).setVisibility(View.VISIBLE);
                            ((Switch) mainView.findViewById(R.id.flash_enable_switch)).setChecked(false);
                            ((Switch) mainView.findViewById(R.id.flash_enable_switch)).setOnCheckedChangeListener((button, isChecked) -> {
                                StatsManager.handleStat(getActivity(), 40, null);
                                prefs.edit().putBoolean("com.lefigaro.recipe.settings.notifications", true).commit();
                                if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                                    ((LeFenbelixApplicationInterface) getActivity().getApplication()).subscribeToAllPushes();
                                }
                                mainView.findViewById(R.id.flash_enable_layout).setVisibility(View.GONE);
                            });
                        }

                        // Slots beyond the available flashes are hidden; layouts missing a slot
                        // view are skipped.
                        for (int i = 0; i < FLASH_ARTICLES.length; i++) {
                            if (mainView.findViewById(FLASH_ARTICLES[i]) != null) {
                                if (mFlashes.size() > i) {
                                    mainView.findViewById(FLASH_ARTICLES[i]).setVisibility(View.VISIBLE);
                                    SingleFlashFragment.proceedWithFlashArticle(getActivity(),
                                            mainView.findViewById(FLASH_ARTICLES[i]), mFlashes.get(i),
                                            CommonsBase.MAIN_FLASH_CATEGORY_ID);
                                } else {
                                    mainView.findViewById(FLASH_ARTICLES[i]).setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    break;

                // The partner topic's closing card only shows its title; the layout's own text
                // stays when the title is empty.
                case CARD_TYPE_LAST_PARTNER_TOPIC:
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        ((TextView) mainView.findViewById(R.id.topic_partner_bottom)).setText(item.getTitle());
                    }
                    break;

                // Subscription cards are set up once in fillView and need nothing per bind.
                case CARD_TYPE_SUBSCRIBE_NEMO_TOP:
                    break;

                case CARD_TYPE_SUBSCRIBE_CUISINE:
                    break;

                case CARD_TYPE_ESSENTIEL:

                    // title
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        // The block title row appears only with a title. Its arrow and tap, which
                        // open the block URL, need a URL in the extra data.
                        mainView.findViewById(R.id.title_full_view).setVisibility(View.VISIBLE);
                        ((TextView) mainView.findViewById(R.id.title)).setText(item.getTitle());

                        // arrow for all
                        if (item.getOtherHpItemObject() != null && !TextUtils.isEmpty(item
                                .getOtherHpItemObject().getUrl())) {
                            mainView.findViewById(R.id.title_arrow).setVisibility(View.VISIBLE);
                            mainView.findViewById(R.id.title_clickable).setClickable(true);
                            mainView.findViewById(R.id.title_clickable).setOnClickListener(v -> {

                                if (getActivity() != null && getActivity()
                                        .getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                    Map<String, Object> extraData = new HashMap<>();
                                    extraData.put("url", item.getOtherHpItemObject().getUrl());
                                    ((LeFenbelixApplicationInterface) getActivity()
                                            .getApplicationContext())
                                            .openActivity(getActivity(), 17,
                                                    extraData);
                                }

                            });
                        } else {
                            mainView.findViewById(R.id.title_arrow).setVisibility(View.GONE);
                            mainView.findViewById(R.id.title_clickable).setClickable(false);
                        }
                    } else {
                        mainView.findViewById(R.id.title_full_view).setVisibility(View.GONE);
                    }

                    // A new horizontal EssentielAdapter over the mixed content is attached on
                    // every bind.
                    if (item.getOtherHpItemObject() != null) {
                        ((RecyclerView) mainView.findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getActivity()
                                , LinearLayoutManager.HORIZONTAL, false));
                        ((RecyclerView) mainView.findViewById(R.id.recycler)).setAdapter(new EssentielAdapter(item.getOtherHpItemObject().getMixedContent()));
                    }

                    break;

                default:
                    break;
            }
        }

        /**
         * Chooses the layout for the card type (phone or tablet form), inflates it, then does
         * one-time setup per created view. Setup includes subclass fillView calls, the flash
         * shortcut, rate-me, the favourites and Taboola strips, and the half-price offer button.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final int layoutId;
            // The layout id is final and assigned exactly once in every branch.
            switch (viewType) {

                case CARD_TYPE_FIRST:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_first_item_tablet :
                            R.layout.graphql_hp_first_item;
                    break;

                case CARD_TYPE_EMPHASIS:
                case CARD_TYPE_NO_IMAGE:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_emphasis_tablet :
                            R.layout.graphql_hp_emphasis;
                    break;

                case CARD_TYPE_ZOOM:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_zoom_main_tablet :
                            R.layout.graphql_hp_zoom_main;
                    break;

                case CARD_TYPE_GALLERY:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_gallery_main_tablet :
                            R.layout.graphql_hp_gallery_main;

                    break;

                case CARD_TYPE_LAST_PARTNER_TOPIC:
                    layoutId = R.layout.graphql_hp_last_topic_partner;
                    break;

                case CARD_TYPE_TOPIC_FIRST:
                    layoutId = R.layout.graphql_hp_first_topic;
                    break;

                case CARD_TYPE_TOPIC_FIRST_MAGAZINE:
                    layoutId = R.layout.graphql_hp_first_topic_magazine;
                    break;

                case CARD_TYPE_ENSEMBLE_FIRST:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_ensemble_main_first_tablet :
                            R.layout.graphql_hp_ensemble_main_first;
                    break;

                case CARD_TYPE_ENSEMBLE_MAIN:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_ensemble_main_tablet :
                            R.layout.graphql_hp_ensemble_main;
                    break;

                case CARD_TYPE_ENSEMBLE_NORMAL:

                    layoutId = R.layout.graphql_hp_ensemble_normal;

                    break;

                case CARD_TYPE_EVENT_FIRST:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_event_main_tablet :
                            R.layout.graphql_hp_event_main;
                    break;

                case CARD_TYPE_EVENT_NORMAL:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_event_normal_tablet :
                            R.layout.graphql_hp_event_normal;
                    break;

                case CARD_TYPE_ZOOM_SINGLE:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_zoom_single_tablet :
                            R.layout.graphql_hp_zoom_single;
                    break;

                case CARD_TYPE_ZOOM_PARTNER:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_zoom_main_partner_tablet :
                            R.layout.graphql_hp_zoom_main_partner;
                    break;

                case CARD_TYPE_GALLERY_SINGLE:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_gallery_single_tablet :
                            R.layout.graphql_hp_gallery_single;
                    break;

                case CARD_TYPE_ENSEMBLE_MORE_ITEMS:

                    layoutId = R.layout.graphql_hp_ensemble_more;
                    break;

                case CARD_TYPE_PELLICULE_SINGLE:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_pellicule_single_tablet :
                            R.layout.graphql_hp_pellicule_single;
                    break;

                case CARD_TYPE_PELLICULE_MULTI:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_pellicule_multi_tablet :
                            R.layout.graphql_hp_pellicule_multi;
                    break;

                case CARD_TYPE_OPEN_WEBVIEW:

                    layoutId = R.layout.graphql_hp_webview_button;
                    break;

                case CARD_TYPE_ELECTION_RESULT:
                case CARD_TYPE_ELECTION_SUBSCRIBE:
                case CARD_TYPE_DYNAMIC_WIDGET:
                case CARD_TYPE_KIOSK:
                case CARD_TYPE_SUBSCRIBE_CUISINE:
                case CARD_TYPE_SUBSCRIBE_NEMO_TOP:
                case CARD_TYPE_ASTRO:
                case CARD_TYPE_ASTRO_IN_HP:
                case CARD_TYPE_GAME_APP:
                case CARD_TYPE_WEATHER_SETUP:
                // Subclass-owned card types use the subclass layout when getViewId gives one, else
                // the normal layout.
                case CARD_TYPE_WEATHER_DATA:

                    // layout given by the subclass, or the normal one
                    final int myViewId = getViewId(viewType);

                    // -1 is the "no own layout" value from getViewId.
                    if (myViewId != -1) {
                        layoutId = myViewId;
                    } else {
                        layoutId = (CommonsBase.sIsTabletVersion) ?
                                R.layout.graphql_hp_normal_tablet :
                                R.layout.graphql_hp_normal;
                    }
                    break;

                // Ad cards use the small combined layout on tablets and the big one on phones.
                case CARD_TYPE_ADS:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.view_combined_ads_small :
                            R.layout.view_combined_ads_big;
                    break;

                case CARD_TYPE_SUBSCRIBE_HALF_PRICE:

                    layoutId = R.layout.graphql_hp_subscribe_special_offer;
                    break;

                case CARD_TYPE_TABOOLA:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_taboola_main_tablet :
                            R.layout.graphql_hp_taboola_main;
                    break;

                case CARD_TYPE_LINK:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_emphasis_tablet :
                            R.layout.graphql_hp_emphasis;
                    break;

                case CARD_TYPE_FAVOURITE_BLOC:

                    layoutId = R.layout.card_favourite_bloc;

                    break;

                case CARD_TYPE_RATE_ME:

                    layoutId = R.layout.graphql_hp_rate_me;
                    break;

                case CARD_TYPE_ESSENTIEL:

                    layoutId = R.layout.graphql_hp_essentiel_main;
                    break;

                case CARD_TYPE_EVENT_PUSH:

                    layoutId = R.layout.card_event_push_susbcribe;
                    break;

                case CARD_TYPE_QCM:

                    layoutId = R.layout.card_new_article_qcm;
                    break;

                case CARD_TYPE_FLASH:

                    layoutId = R.layout.card_new_flash_hp;
                    break;

                case CARD_TYPE_SEARCH_LOADING:

                    layoutId = R.layout.view_spinner_view;
                    break;

                default:

                    layoutId = (CommonsBase.sIsTabletVersion) ?
                            R.layout.graphql_hp_normal_tablet :
                            R.layout.graphql_hp_normal;
                    break;
            }
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // requires.
            final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                    false);

            // The second switch only performs per-view setup; the layout is already chosen.
            switch (viewType) {

                case CARD_TYPE_NORMAL:

                    // On phones, with ArticleCommons.SPECIAL_MADAME_CHANGES set, normal cards in
                    // the Ma Une list and search sections get a larger title size.
                    if (ArticleCommons.SPECIAL_MADAME_CHANGES && (mCategoryId == GraphQLCategories.MA_UNE_LIST || mCategoryId == GraphQLCategories.SEARCH_RECIPE || mCategoryId == GraphQLCategories.SEARCH)) {
                        if (view.findViewById(R.id.title) != null && !CommonsBase.sIsTabletVersion) {
                            ((TextView) view.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hp_madame_ma_une_title));
                        }
                    }

                    fillView(view, viewType);
                    break;

                // The flash card's shortcut switches to the flash tab when the activity supports
                // it; otherwise the shortcut is hidden.
                case CARD_TYPE_FLASH:

                    if (getActivity() != null && getActivity() instanceof FlashHost) {
                        view.findViewById(R.id.flash_go_to).setOnClickListener(v -> ((FlashHost) getActivity()).moveToFlashTab());
                    } else {
                        // hide the button
                        view.findViewById(R.id.flash_go_to).setVisibility(View.GONE);
                    }

                    break;

                case CARD_TYPE_WEATHER_DATA:

                    fillView(view, viewType);
                    break;

                case CARD_TYPE_WEATHER_SETUP:

                    fillView(view, viewType);
                    break;

                case CARD_TYPE_RATE_ME:

                    // Rate-me needs the fragment's pop-up background view, so it is only set up
                    // once the fragment has a view.
                    if (getView() != null) {
                        RateMeUtils.INSTANCE.formatView(view, getView().findViewById(R.id.rate_me_pop_up_background), HPFragment.this);
                    }
                    break;

                case CARD_TYPE_FAVOURITE_BLOC:

                    // special for the favourites
                    if (mFavouriteAdapter == null) {
                        // One favourites adapter is shared by every favourites card view.
                        mFavouriteAdapter = new FavouritesAdapter();
                    }
                    ((RecyclerView) view.findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    ((RecyclerView) view.findViewById(R.id.recycler)).setAdapter(mFavouriteAdapter);

                    // Closing saves the hidden state before removing the card, so addFavouriteBloc
                    // will not insert it again.
                    view.findViewById(R.id.favourite_close).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences prefs = v.getContext().getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
                            prefs.edit().putBoolean("com.lefigaro.recipe.data.favourites_visible", false).commit();

                            hideSection(FAVOURITE);
                        }
                    });

                    break;

                case CARD_TYPE_TABOOLA:

                    // adapter for the Taboola items
                    mTaboolaAdapter = new TaboolaAdapter();

                    // UI for Taboola
                    ((RecyclerView) view.findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    ((RecyclerView) view.findViewById(R.id.recycler)).setAdapter(mTaboolaAdapter);

                    // The attribution area passes its tap to the Taboola SDK.
                    view.findViewById(R.id.taboola_clickable).setOnClickListener(v -> TaboolaApi.getInstance().handleAttributionClick(getActivity()));

                    break;

                case CARD_TYPE_SUBSCRIBE_HALF_PRICE:

                    // The offer tap logs a stat with the churn offer, or else the special offer's
                    // promo id. It then opens the purchase screen with its location code and the
                    // category URL.
                    view.findViewById(R.id.hp_subscribe_half_price_subscribe).setOnClickListener(v -> {
                        if (getActivity() != null && getActivity().getApplication() instanceof
                                LeFenbelixApplicationInterface) {
                            Map<String, Object> statsData = new HashMap<>();
                            // The churn offer wins; the special offer is used only when there is
                            // none.
                            if (UtilsBase.getChurnOffer() != null) {
                                statsData.put("churn_offer", UtilsBase.getChurnOffer());
                            } else {
                                FlashOfferSubscriptionItem specialOffer = CommonsBase.sSpecialSubscriptionOffer;
                                if (specialOffer != null) {
                                    statsData.put("churn_offer", specialOffer.getPromoId());
                                }
                            }
                            StatsManager.handleStat(getActivity(), 14006, statsData);

                            Map<String, Object> extraData = new HashMap<>();
                            extraData.put("location", 10);
                            Category graphQLCategory = ArticleUtils.getGraphQLCategory(getActivity(), mCategoryId);
                            if (graphQLCategory != null) {
                                extraData.put("url", graphQLCategory.getUrl());
                            }
                            ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(),
                                    15, extraData);
                        }
                    });

                    break;

                // Ad cards need no one-time setup; proceedWithAd does everything at bind time.
                case CARD_TYPE_ADS:
                    break;

                // These subclass types receive fillView once, here, and their data later through
                // bindView or not at all.
                case CARD_TYPE_DYNAMIC_WIDGET:
                case CARD_TYPE_GAME_APP:
                case CARD_TYPE_KIOSK:
                case CARD_TYPE_ASTRO:
                case CARD_TYPE_ASTRO_IN_HP:
                case CARD_TYPE_SUBSCRIBE_NEMO_TOP:
                case CARD_TYPE_SUBSCRIBE_CUISINE:

                    fillView(view, viewType);
                    break;

            }

            return new ViewHolder(view);
        }

        /**
         * On tablets the centring margin is applied when the card is attached, so reused views
         * pick up the current mCardsMargin after an orientation change.
         */
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (CommonsBase.sIsTabletVersion && holder.itemView.findViewById(R.id.layout_margin) != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.layout_margin).getLayoutParams();
                params.leftMargin = mCardsMargin;
                params.rightMargin = mCardsMargin;
            }
        }

        /**
         * One card per entry of mItems, including ad and placeholder items.
         */
        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * The separator is hidden on the first card, and on any card whose previous item has a
         * type in ITEMS_AFTER_NO_SEPARATOR. Example: the card right after a GALLERY block has no
         * separator.
         */
        protected boolean separatorVisible(int position) {
            return (position != 0) && !(position < mItems.size() && (mItems.get(position - 1) !=
                    null && mItems.get(position - 1).getType() != null && ITEMS_AFTER_NO_SEPARATOR
                    .contains(mItems.get(position - 1).getType())));
        }

        // holder

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }


    }

    // Horizontal strip of up to five favourites, plus a trailing "see more" card when
    // mIsMoreFavourites is set. Cards are typed by whether the favourite has an image URL.
    protected class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> {
        private static final int CARD_TYPE_IMAGE = 1;
        private static final int CARD_TYPE_NO_IMAGE = 2;
        private static final int CARD_TYPE_SEE_MORE = 3;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Positions past the favourites list can only be the "see more" card.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < mFavourites.size()) {
                if (mFavourites.get(position) != null && mFavourites.get(position).getImage() != null && !TextUtils.isEmpty(mFavourites.get(position).getImage().getUrl())) {
                    return CARD_TYPE_IMAGE;
                } else {
                    return CARD_TYPE_NO_IMAGE;
                }
            }
            return CARD_TYPE_SEE_MORE;
        }

        /**
         * Unknown types fall back to the no-image layout.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            int layoutId;
            switch (viewType) {
                case CARD_TYPE_IMAGE:
                    layoutId = R.layout.card_new_article_topic_single_image;
                    break;

                case CARD_TYPE_SEE_MORE:
                    layoutId = R.layout.card_favourite_bloc_see_more;
                    break;

                case CARD_TYPE_NO_IMAGE:
                default:
                    layoutId = R.layout.card_new_article_topic_single_no_image;
                    break;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            // The "see more" tap is only wired when the host activity can open the favourites
            // screen.
            if (viewType == CARD_TYPE_SEE_MORE) {
                if (getActivity() != null && getActivity() instanceof MainActivityInterface) {
                    view.findViewById(R.id.clickable).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                ((MainActivityInterface) getActivity()).openFavourites();
                            }
                        }
                    });
                }
            }

            return new ViewHolder(view);
        }

        /**
         * Only the last card gets right padding.
         */
        @Override
        public void onBindViewHolder(FavouritesAdapter.ViewHolder holder, int position) {

            View cardView = holder.itemView.findViewById(R.id.card_view);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            // getItemCount includes the "see more" card, so it counts as last when present.
            if (position == getItemCount() - 1) {
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen
                        .card_items_padding);
            } else {
                params.rightMargin = 0;
            }

            // The "see more" card has no article to bind.
            if (position < mFavourites.size()) {
                proceedWithFavouriteArticle(holder.itemView, mFavourites.get(position).getArticle());
            }
        }

        /**
         * The favourites count, plus one when more exist.
         */
        @Override
        public int getItemCount() {
            int count = mFavourites.size();
            if (mIsMoreFavourites) {
                count++;
            }
            return count;
        }

    }
}
