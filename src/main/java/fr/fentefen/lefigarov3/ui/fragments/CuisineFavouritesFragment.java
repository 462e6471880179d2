/*
 * Shows the user's saved favourites as two swipeable pages: a grid of saved recipe collections and
 * a list of favourite non-recipe articles. Two cursor loaders feed the screen. The article query
 * is turned into ArticleBase objects, sorted newest-first, filtered and handed to a swipeable list
 * adapter. The collection loader only triggers a fresh read of the saved collections from the
 * database. Swiping an article away hides it at once but only queues its id, and the database
 * delete happens in onStop; collections are deleted in bulk through a remove mode and a
 * confirmation dialog. Shared flags (page index, remove mode) drive both the grid layout and which
 * toolbar buttons are visible.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleInternalType;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategoriesComparator;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.BackKeyFragment;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CuisineFavouritesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, BackKeyFragment {
    /**
     * Columns read from the favourites query; onLoadFinished looks values up by exactly these
     * names.
     */
    public static final String[] PROJECTION = {
            "article_base",
            "favourite_timestamp"
    };

    /**
     * Half-width of the id window passed when an article is opened; see getArticlesToOpen.
     */
    private static final int MAX_ARTICLES_TO_OPEN_LEFT_RIGHT = 25;

    /**
     * Prebuilt pager pages: index 0 is the saved-collections grid, index 1 the favourite-articles
     * list. MainAdapter adds these same instances to the ViewPager instead of inflating per
     * position.
     */
    private View[] mViews = new View[2];

    private RecyclerViewTouchActionGuardManager mArticlesRecyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager mArticlesRecyclerViewSwipeManager;
    /**
     * The swipe manager's wrapper around mArticlesAdapter; this wrapper, not the raw adapter, is
     * what the RecyclerView holds.
     */
    private RecyclerView.Adapter mArticlesWrappedAdapter;

    private RecyclerView mArticlesRecyclerView;
    private FavouritesAdapter mArticlesAdapter;

    private RecyclerView mRecipesRecyclerView;
    private RecipeCategoriesAdapter mRecipeCategoriesAdapter;

    /**
     * Non-recipe subset of mArticles. It drives the empty state of the articles page and the id
     * list built when an article is opened.
     */
    private List<ArticleBase> mArticlesItems = new ArrayList<>();
    /**
     * Every favourite from the last load, recipes included, sorted by FavouriteComparator; swiped
     * items are removed from it immediately.
     */
    private List<ArticleBase> mArticles = new ArrayList<>();

    private List<SavedCategory> mSavedCategories = new ArrayList<>();

    /**
     * Ids of articles swiped away since onStart, deleted from the database only in onStop, so
     * swipes are cheap and batched.
     */
    private List<String> mListToRemove = new ArrayList<>();

    /**
     * When true, the collections grid drops its leading "new" card and each tap toggles selection
     * instead of opening the collection.
     */
    private boolean mIsRemoveMode = false;
    /**
     * Currently shown pager page, 0 for collections and 1 for articles; handleOtherVisibility
     * hides the edit buttons on page 1.
     */
    private int mPageIndex = 0;

    public CuisineFavouritesFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TabLayout tabLayout = getView().findViewById(R.id.tab);
        final ViewPager viewPager = getView().findViewById(R.id.pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Leaving for the articles page exits remove mode and rebinds the grid so the
                // "new" card and normal taps come back. Selection flags on the categories are left
                // as they are.
                mPageIndex = i;

                if (mPageIndex == 1) {
                    mIsRemoveMode = false;
                    mRecipeCategoriesAdapter.notifyDataSetChanged();
                }

                handleOtherVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setAdapter(new MainAdapter());
        tabLayout.setupWithViewPager(viewPager);

        // mArticlesRecyclerView was assigned in onCreateView, which runs before this method, so it
        // is non-null here.
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mArticlesRecyclerView.setLayoutManager(layoutManager);

        mArticlesAdapter = new FavouritesAdapter();

        mArticlesRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while a swipe-dismiss animation is running, so a row is not
        // scrolled away mid-animation.
        mArticlesRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mArticlesRecyclerViewTouchActionGuardManager.setEnabled(true);

        mArticlesRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The wrapped adapter must be created from the swipe manager before it is set on the
        // RecyclerView, because swipe handling goes through the wrapper.
        mArticlesWrappedAdapter = mArticlesRecyclerViewSwipeManager.createWrappedAdapter(mArticlesAdapter);
        final SimpleItemAnimator animator = new SwipeDismissItemAnimator();
        // Change animations are off so the notifyDataSetChanged in onSwipeItemStarted does not
        // cross-fade every row.
        animator.setSupportsChangeAnimations(false);

        mArticlesRecyclerView.setAdapter(mArticlesWrappedAdapter);
        mArticlesRecyclerView.setItemAnimator(animator);

        mArticlesRecyclerViewTouchActionGuardManager.attachRecyclerView(mArticlesRecyclerView);
        mArticlesRecyclerViewSwipeManager.attachRecyclerView(mArticlesRecyclerView);

        mRecipesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecipeCategoriesAdapter = new RecipeCategoriesAdapter();
        mRecipesRecyclerView.setAdapter(mRecipeCategoriesAdapter);


        // Loaders start last because onLoadFinished calls into both adapters, which must exist by
        // then.
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
        LoaderManager.getInstance(this).initLoader(getSavedCategoriesLoaderId(), null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager pages are inflated with a null parent because MainAdapter attaches them to the
        // ViewPager later.
        View view = inflater.inflate(R.layout.fragment_cuisine_favourites, container, false);

        mViews[0] = inflater.inflate(R.layout.view_cuisine_favourites_saved_categories, null);
        mViews[1] = inflater.inflate(R.layout.view_cuisine_favourites_articles, null);

        mRecipesRecyclerView = mViews[0].findViewById(R.id.recycler);
        mArticlesRecyclerView = mViews[1].findViewById(R.id.recycler);

        // modify and remove share one handler in onClick; both toggle remove mode.
        view.findViewById(R.id.modify).setOnClickListener(this);
        view.findViewById(R.id.remove).setOnClickListener(this);

        view.findViewById(R.id.remove_dialog_background).setOnClickListener(this);
        view.findViewById(R.id.remove_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.remove_dialog_ok).setOnClickListener(this);

        mViews[0].findViewById(R.id.no_match_search).setOnClickListener(this);
        mViews[0].findViewById(R.id.no_match_add).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Toggling remove mode with "modify" enters it and clears old selections. With "remove" it
        // leaves the mode but keeps the selections, so the dialog's OK branch can still read which
        // categories were ticked.
        int id = view.getId();
        if (id == R.id.modify || id == R.id.remove) {
            mIsRemoveMode = !mIsRemoveMode;

            if (id == R.id.remove) {
                showRemoveDialog();
            } else {
                for (SavedCategory savedCategory : mSavedCategories) {
                    savedCategory.setSelected(false);
                }
            }

            mRecipeCategoriesAdapter.notifyDataSetChanged();
            handleOtherVisibility();
        } else if (id == R.id.remove_dialog_background || id == R.id.remove_dialog_cancel) {
            if (getView() != null) {
                getView().findViewById(R.id.remove_dialog_background).setVisibility(View.GONE);
            }
        } else if (id == R.id.remove_dialog_ok) {
            // Ids are taken from the selection flags set by the grid's click handler in remove
            // mode. No call is made when nothing is selected, and the dialog hides either way.
            List<String> listToRemove = new ArrayList<>();
            for (SavedCategory savedCategory : mSavedCategories) {
                if (savedCategory.isSelected()) {
                    listToRemove.add(savedCategory.getId());
                }
            }

            if (listToRemove.size() > 0 && getActivity() != null) {
                ArticleDatabaseService.removeSavedCategories(getActivity(),
                        listToRemove.toArray(new String[listToRemove.size()]));
            }

            if (getView() != null) {
                getView().findViewById(R.id.remove_dialog_background).setVisibility(View.GONE);
            }
        } else if (id == R.id.no_match_search) {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setTab(1);
                }
            }
        } else if (id == R.id.no_match_add) {
            openAddNewSaveCategory();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: release the swipe and guard managers, detach animator and adapter from
        // the RecyclerView, then release the wrapper chain; each field is nulled so a later view
        // creation starts fresh.
        if (mArticlesRecyclerViewSwipeManager != null) {
            mArticlesRecyclerViewSwipeManager.release();
            mArticlesRecyclerViewSwipeManager = null;
        }

        if (mArticlesRecyclerViewTouchActionGuardManager != null) {
            mArticlesRecyclerViewTouchActionGuardManager.release();
            mArticlesRecyclerViewTouchActionGuardManager = null;
        }

        if (mArticlesRecyclerView != null) {
            mArticlesRecyclerView.setItemAnimator(null);
            mArticlesRecyclerView.setAdapter(null);
            mArticlesRecyclerView = null;
        }

        if (mArticlesWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mArticlesWrappedAdapter);
            mArticlesWrappedAdapter = null;
        }

        mArticlesAdapter = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears ids left from before; ids swiped earlier were already flushed to the database in
        // onStop.
        mListToRemove.clear();

        int numberOfArticles = ArticleDirectDatabase.getNumberOFavouriteArticles(getActivity());
        SharedPreferences preferences = getActivity().getSharedPreferences("com.lefigaro.recipe.data", 0);
        // Counts how many times this screen was started, stored in shared preferences; for example
        // a stored 4 becomes 5 and is reported with the current favourite count.
        int viewCount = preferences.getInt("com.lefigaro.recipe.data.number_of_favourites_view", 0) + 1;
        preferences.edit().putInt("com.lefigaro.recipe.data.number_of_favourites_view", viewCount).apply();

        Map<String, Object> statsMap = new HashMap<>();
        statsMap.put("favourite_views", viewCount);
        statsMap.put("favourite_articles", numberOfArticles);

        StatsManager.handleStat(getActivity(), 21, statsMap);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Performs the deletions queued by swipes; clearing afterwards stops the same ids from
        // being sent again on the next stop.
        ArticleDatabaseService.removeFavouriteArticles(getActivity(), mListToRemove);
        mListToRemove.clear();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        if (id == getLoaderId()) {
            // Favourites are the rows whose favourite_timestamp is above 0, fetched newest access
            // first; this order only matters for ties, since onLoadFinished re-sorts.
            return new CursorLoader(
                    getActivity(),
                    ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(),
                    PROJECTION,
                    "favourite_timestamp > ?",
                    new String[]{String.valueOf(0)},
                    "last_access_timestamp DESC");
        } else if (id == getSavedCategoriesLoaderId()) {
            // All saved-category rows and columns; the cursor itself is not read, see
            // onLoadFinished.
            return new CursorLoader(
                    getActivity(),
                    ArticleDatabaseContract.SavedCategoryEntry.INSTANCE.getCONTENT_URI(),
                    null,
                    null,
                    null,
                    null);
        }

        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, so the previous lists stay on screen.
        if (data != null && !data.isClosed()) {
            if (loader.getId() == getLoaderId()) {
                mArticles.clear();

                if (data.moveToFirst()) {
                    while (!data.isAfterLast()) {
                        // Each row is copied into a column-name to value table and article_base is
                        // parsed from JSON with Gson; rows with an empty article_base are skipped.
                        final Hashtable<String, String> values = UtilsLowerBase.getHashtable(data);

                        if (!TextUtils.isEmpty(values.get("article_base"))) {
                            final ArticleBase item = CommonsLowerBase.sGson.fromJson(values.get("article_base"), ArticleBase.class);

                            if (!TextUtils.isEmpty(values.get("favourite_timestamp"))) {
                                // The favourite time becomes the sort key; a row with an empty
                                // favourite_timestamp falls back to the creation time. A
                                // non-numeric value would make parseLong throw.
                                item.setUpdateTimestamp(Long.parseLong(values.get("favourite_timestamp")));
                            } else {
                                item.setUpdateTimestamp(item.getCreatedTimestamp());
                            }

                            mArticles.add(item);
                        }
                        data.moveToNext();
                    }
                }

                // Collections.sort is stable, so favourites with equal timestamps keep the
                // cursor's last-access order.
                Collections.sort(mArticles, new FavouriteComparator());
                formatArticles();
                handleOtherVisibility();
            } else if (loader.getId() == getSavedCategoriesLoaderId()) {
                // The cursor only signals a change; the list is re-read through
                // ArticleDirectDatabase and replaces the field, which the grid adapter reads
                // directly.
                mSavedCategories = ArticleDirectDatabase.getSavedCategories(getActivity());

                // The list must be sorted before notifyDataSetChanged because grid positions map
                // straight onto list indexes.
                Collections.sort(mSavedCategories, new SavedCategoriesComparator(""));
                handleOtherVisibility();

                mRecipeCategoriesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    private void formatArticles() {
        // Recipes are excluded here because the articles page lists only non-recipe favourites.
        // setItems copies the result, so the adapter's list and mArticlesItems can later differ.
        mArticlesItems.clear();

        for (ArticleBase articleBase : mArticles) {
            if (articleBase.getInternalType() != ArticleInternalType.RECIPE) {
                mArticlesItems.add(articleBase);
            }
        }

        mArticlesAdapter.setItems(mArticlesItems);
    }

    /**
     * Builds the id list handed to the article viewer: all ids when there are fewer than 50,
     * otherwise a window around the tapped article.
     */
    private String[] getArticlesToOpen(String currentArticle) {
        List<String> articlesOpen = new ArrayList<>();

        int currentArticlePosition = -1;
        for (Object object : mArticlesItems) {
            if (object instanceof ArticleBase) {
                final ArticleBase item = (ArticleBase) object;
                articlesOpen.add(item.getId());

                if (currentArticlePosition == -1 && currentArticle != null) {
                    if (currentArticle.equals(item.getId())) {
                        currentArticlePosition = articlesOpen.size() - 1;
                    }
                }

            }
        }

        // With 49 items or fewer, every id is returned in list order.
        if (articlesOpen.size() < (MAX_ARTICLES_TO_OPEN_LEFT_RIGHT * 2)) {
            return articlesOpen.toArray(new String[articlesOpen.size()]);
        }

        // If the tapped id is not found, the window is indices 0 to 25, which is 26 ids.
        int beginIndex = 0;
        int endIndex = MAX_ARTICLES_TO_OPEN_LEFT_RIGHT;

        // Example with 60 items and the tapped article at index 40: begin is 40 - 25 = 15, end 65
        // is clamped to 59, giving 45 ids. At index 10, begin is 0 and end is 35, giving 36 ids.
        if (currentArticlePosition != -1) {
            beginIndex = (currentArticlePosition > MAX_ARTICLES_TO_OPEN_LEFT_RIGHT) ? (currentArticlePosition - MAX_ARTICLES_TO_OPEN_LEFT_RIGHT) : 0;
            endIndex = currentArticlePosition + MAX_ARTICLES_TO_OPEN_LEFT_RIGHT;

            if (endIndex >= articlesOpen.size()) {
                endIndex = articlesOpen.size() - 1;
            }
        }

        // Both ends are inclusive, hence the +1.
        int arrayOut = endIndex - beginIndex + 1;
        String[] arrayOutString = new String[arrayOut];
        for (int i = 0; i < arrayOut; i++) {
            arrayOutString[i] = articlesOpen.get(beginIndex + i);
        }

        return arrayOutString;
    }

    /**
     * Refreshes the edit buttons and both empty-state layouts from the current page, mode and list
     * sizes; returns early when the view is gone.
     */
    private void handleOtherVisibility() {
        if (getView() == null) {
            return;
        }

        // Nothing can be edited on the articles page or with no collections, so both buttons hide.
        // Otherwise exactly one shows: remove in remove mode, modify outside it.
        if (mPageIndex == 1 || mSavedCategories.size() == 0) {
            getView().findViewById(R.id.remove).setVisibility(View.GONE);
            getView().findViewById(R.id.modify).setVisibility(View.GONE);
        } else {
            if (mIsRemoveMode) {
                getView().findViewById(R.id.remove).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.modify).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.remove).setVisibility(View.GONE);
                getView().findViewById(R.id.modify).setVisibility(View.VISIBLE);
            }
        }

        // Each page shows its own empty layout when its list is empty.
        mViews[0].findViewById(R.id.no_match_layout).setVisibility(mSavedCategories.size() == 0 ? View.VISIBLE : View.GONE);
        mViews[1].findViewById(R.id.no_match_layout).setVisibility(mArticlesItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openAddNewSaveCategory() {
        if (getActivity() != null) {
            final CreateCollectionFragment fragmentToOpen = CreateCollectionFragment.Companion.newInstance();
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragmentToOpen);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the transaction run even after the activity saved its
            // state; in that case it may be lost if the state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    private void openSavedCategory(String id) {
        if (getActivity() != null) {
            final FavouritesSingleCategoryFragment fragmentToOpen = FavouritesSingleCategoryFragment.newInstance(id);
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragmentToOpen);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Binds one favourite article card; a null view or item leaves the card as it was.
     */
    private void proceedWithArticle(View view, final ArticleBase item) {
        if (view == null || item == null) {
            return;
        }

        // The premium marker is appended only when the article is premium and the home page allows
        // premium marks; the result is parsed as HTML.
        String title = new StringBuilder().append(item.getTitle())
                .append(((item.isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM) ? CommonsBase.CHAR_FENBELIX_PREMIUM : ""))
                .toString();
        CharSequence charsToParseForTitle = new SpannableString(Html.fromHtml(title));

        if (!TextUtils.isEmpty(item.getHotelReview())) {
            // A hotel review is appended after a non-breaking-space separator, with one font, size
            // and colour span each covering the whole appended text.
            final String hotel = "\u00a0\u266a\u00a0" + item.getHotelReview();
            final SpannableStringBuilder builder = new SpannableStringBuilder(hotel);
            builder.setSpan(
                    new CustomTypefaceSpan(
                            "",
                            ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)),
                    0,
                    hotel.length(),
                    0);

            builder.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size)),
                    0,
                    hotel.length(),
                    0);

            builder.setSpan(
                    new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hp_hotel_review)),
                    0,
                    hotel.length(),
                    0);

            charsToParseForTitle = TextUtils.concat(charsToParseForTitle, builder);
        }

        ((TextView) view.findViewById(R.id.title)).setText(charsToParseForTitle);

        // The image URL is built for the ImageView's measured size; without a favourite image the
        // view is hidden.
        if (!TextUtils.isEmpty(item.getFavouriteImage())) {
            view.findViewById(R.id.image).setVisibility(View.VISIBLE);
            Size size = UtilsBase.getImageViewSize((ImageView) view.findViewById(R.id.image));
            String image = UtilsBase.buildImageUrl(item.getFavouriteImage(), size.getWidth(), size.getHeight(), false, false);
            UtilsBase.setImage((ImageView) view.findViewById(R.id.image), image, true);
        } else {
            view.findViewById(R.id.image).setVisibility(View.GONE);
        }

        // The badge is reset before the age test because views are recycled and could still show
        // it from an earlier article.
        view.findViewById(R.id.hot).setVisibility(View.GONE);
        // Age in whole minutes since creation. A creation time in the future gives a negative age
        // and no badge.
        long ageOfArticle = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - item.getCreatedTimestamp());

        // The badge shows for ages 0 to 119 minutes: at 45 minutes the minute-count text is used
        // with 45, at 90 the plain hot text.
        if (ageOfArticle >= 0 && ageOfArticle < 60 * 2) {
            view.findViewById(R.id.hot).setVisibility(View.VISIBLE);

            if (ageOfArticle < 60) {
                ((TextView) view.findViewById(R.id.hot)).setText(getString(R.string.section_super_hot_time, ageOfArticle));
            } else {
                ((TextView) view.findViewById(R.id.hot)).setText(getString(R.string.section_hot_time));
            }
        }

        // A type gfx id of -1 means no type badge, so the layout is hidden.
        if (item.getInternalType() != null && item.getInternalType().getGfxId() != -1) {
            view.findViewById(R.id.article_type_layout).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.article_type_gfx)).setImageResource(item.getInternalType().getGfxId());
            ((TextView) view.findViewById(R.id.article_type_title)).setText(item.getInternalType().getStringId());
        } else {
            view.findViewById(R.id.article_type_layout).setVisibility(View.GONE);
        }

        // Tapping opens the article viewer with the tapped id and the surrounding window from
        // getArticlesToOpen; nothing happens when the application does not implement
        // LeFenbelixApplicationInterface.
        view.findViewById(R.id.clickable).setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                Map<String, Object> params = new HashMap<>();
                params.put("category_id", GraphQLCategories.FAVOURITES);
                params.put("article_id", item.getId());
                params.put("articles", getArticlesToOpen(item.getId()));
                params.put("article_from", 0);

                ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(
                        getContext(),
                        4,
                        params);
            }
        });
    }

    /**
     * The confirmation dialog is shown only when at least one collection is selected; pressing
     * remove with none selected just leaves remove mode.
     */
    private void showRemoveDialog() {
        boolean anyHasBeenSelected = false;
        for (SavedCategory category : mSavedCategories) {
            if (category.isSelected()) {
                anyHasBeenSelected = true;
                break;
            }
        }

        if (anyHasBeenSelected && getView() != null) {
            getView().findViewById(R.id.remove_dialog_background).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back closes the remove dialog first and reports the key as consumed; otherwise it is left to
     * the caller.
     */
    @Override
    public boolean backKeyHandled() {
        if (getView() != null) {
            if (getView().findViewById(R.id.remove_dialog_background).getVisibility() == View.VISIBLE) {
                getView().findViewById(R.id.remove_dialog_background).setVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }

    private int getLoaderId() {
        return 86092;
    }

    private int getSavedCategoriesLoaderId() {
        return 1100000;
    }

    public static CuisineFavouritesFragment newInstance() {
        return new CuisineFavouritesFragment();
    }

    private void showSnackMessage() {
        if (getView() != null) {
            final Snackbar snackbar = Snackbar.make(getView(), Html.fromHtml(getString(R.string.favourite_article_remove_body)), Snackbar.LENGTH_LONG);
            UtilsBase.formatSnackBar(snackbar.getView());
            snackbar.show();
        }
    }

    /**
     * Serves the two prebuilt pages from mViews; pages are identified by view identity, so the
     * same View object is returned and removed.
     */
    private class MainAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is the collections grid, labelled as recipes; page 1 is labelled as articles.
            return getString((position == 0) ? R.string.favourites_recipes : R.string.favourites_articles);
        }

    }

    private class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder>
            implements SwipeableItemAdapter<FavouritesAdapter.ViewHolder> {
        private List<ArticleBase> items = new ArrayList<>();

        public FavouritesAdapter() {
            // Stable ids let RecyclerView keep item views across notifyDataSetChanged, which
            // onSwipeItemStarted calls.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // An article's id comes from its string id's hash. In the other branch a negative hash
            // is shifted up, for example -5 becomes Integer.MAX_VALUE - 5.
            if (items.get(position) instanceof ArticleBase) {
                return items.get(position).getId().hashCode();
            } else {
                long hashCode = items.get(position).hashCode();
                return (hashCode < 0) ? Integer.MAX_VALUE + hashCode : hashCode;
            }
        }

        public void setItems(List<ArticleBase> items) {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FavouritesAdapter.ViewHolder holder, int position) {
            final View cardView = holder.itemView;
            final Object object = items.get(position);

            cardView.setVisibility(View.VISIBLE);
            // onBindViewHolder resets the slide amount so a recycled row that was mid-swipe is
            // shown unshifted.
            proceedWithArticle(cardView, (ArticleBase) object);

            holder.setSwipeItemHorizontalSlideAmount(0);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FavouritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            (CommonsBase.sIsTabletVersion ? R.layout.card_new_article_favourite_tablet : R.layout.card_new_article_favourite),
                            parent,
                            false);

            // On phones the title size is set in pixels from a dimension resource; tablets keep
            // the layout's own size.
            if (!CommonsBase.sIsTabletVersion) {
                ((TextView) view.findViewById(R.id.title)).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.hp_madame_ma_une_title));
            }

            return new ViewHolder(view);
        }

        @Override
        public SwipeResultAction onSwipeItem(FavouritesAdapter.ViewHolder holder, int position, int result) {
            switch (result) {
                // swiped to the left
                case 2:
                    // The row is hidden at once, then the item is dropped from the adapter, from
                    // mArticles and queued in mListToRemove for deletion in onStop.
                    holder.itemView.setVisibility(View.GONE);

                    if (items.get(position) instanceof ArticleBase) {
                        final ArticleBase item = items.get(position);

                        Map<String, Object> params = new HashMap<>();
                        params.put("article_base", item);
                        params.put("is_subsribe", false);
                        params.put("location", "favoriteView");
                        StatsManager.handleStat(getActivity(), 9009, params);

                        mArticles.remove(item);
                        mListToRemove.add(item.getId());
                    }

                    items.remove(position);

                    mArticlesAdapter.notifyItemRemoved(position);

                    // When the last row goes, mArticlesItems is rebuilt from the trimmed mArticles
                    // so the articles empty-state layout can appear.
                    if (items.size() == 0) {
                        formatArticles();
                        handleOtherVisibility();
                    }

                    showSnackMessage();
                    break;
            }

            return null;
        }

        @Override
        public int onGetSwipeReactionType(FavouritesAdapter.ViewHolder holder, int position, int x, int y) {
            return 2;
        }

        @Override
        public void onSwipeItemStarted(FavouritesAdapter.ViewHolder holder, int position) { notifyDataSetChanged(); }

        @Override
        public void onSetSwipeBackground(FavouritesAdapter.ViewHolder holder, int position, int type) {

        }

        /**
         * The card_view child is what slides during a swipe; the rest of the row stays in place.
         */
        public class ViewHolder extends AbstractSwipeableItemViewHolder {
            public ViewHolder(final View itemView) {
                super(itemView);
            }

            @Override
            public View getSwipeableContainerView() {
                return itemView.findViewById(R.id.card_view);
            }
        }
    }

    /**
     * Orders articles by update timestamp, largest first, and treats equal timestamps as equal.
     */
    private class FavouriteComparator implements Comparator<ArticleBase> {
        @Override
        public int compare(ArticleBase o1, ArticleBase o2) {
            if (o1.getUpdateTimestamp() > o2.getUpdateTimestamp()) {
                return -1;
            } else if (o1.getUpdateTimestamp() < o2.getUpdateTimestamp()) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Grid of saved collections. Outside remove mode, position 0 is a "new collection" card and
     * the rest are shifted by one; for example 3 collections give 4 cells and position 2 shows
     * collection index 1. In remove mode the grid has 3 cells and no shift. With no collections it
     * has 0 cells.
     */
    private class RecipeCategoriesAdapter extends RecyclerView.Adapter<RecipeCategoriesAdapter.ViewHolder> {
        /**
         * View types telling the "new collection" card apart from a normal collection card.
         */
        private final int CARD_TYPE_NEW = 1;
        private final int CARD_TYPE_NORMAL = 2;

        @Override
        public int getItemCount() {
            if (mSavedCategories.size() == 0) {
                return 0;
            }

            return (mIsRemoveMode) ? mSavedCategories.size() : mSavedCategories.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (!mIsRemoveMode && (position == 0)) {
                return CARD_TYPE_NEW;
            }

            return CARD_TYPE_NORMAL;
        }

        @NonNull
        @Override
        public RecipeCategoriesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    (viewType == CARD_TYPE_NEW ? R.layout.view_cuisine_favourite_category_new : R.layout.view_cuisine_favourite_category),
                    parent,
                    false);

            if (viewType == CARD_TYPE_NEW) {
                // The "new" card has no per-item data, so its listener is set once when the view
                // is created.
                view.findViewById(R.id.recipe_clickable).setOnClickListener((v) -> openAddNewSaveCategory());
            }

            return new RecipeCategoriesAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecipeCategoriesAdapter.ViewHolder holder, int position) {
            final int type = getItemViewType(position);
            final View view = holder.itemView;

            if (type == CARD_TYPE_NORMAL) {
                SavedCategory category;
                // Index mapping must match getItemCount: no offset in remove mode, minus one
                // otherwise for the leading "new" card.
                if (mIsRemoveMode) {
                    category = mSavedCategories.get(position);
                } else {
                    category = mSavedCategories.get(position - 1);
                }

                if (mIsRemoveMode) {
                    view.findViewById(R.id.recipe_image_remove_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.recipe_image_remove_gfx).setSelected(category.isSelected());
                } else {
                    view.findViewById(R.id.recipe_image_remove_background).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(category.getImage())) {
                    Size size = UtilsBase.getImageViewSize((ImageView) view.findViewById(R.id.recipe_image));
                    String image = UtilsBase.buildImageUrl(category.getImage(), size.getWidth(), size.getHeight(), false, false);
                    UtilsBase.setImage((ImageView) view.findViewById(R.id.recipe_image), image, true);
                } else {
                    ((ImageView) view.findViewById(R.id.recipe_image)).setImageResource(R.drawable.placeholder);
                }

                ((TextView) view.findViewById(R.id.recipe_type)).setText(category.getId());
                // An empty collection shows a blank count rather than a zero plural.
                if (category.getArticles().size() > 0) {
                    ((TextView) view.findViewById(R.id.recipe_recipes)).setText(getResources().getQuantityString(R.plurals.number_of_recipes, category.getArticles().size(), category.getArticles().size()));
                } else {
                    ((TextView) view.findViewById(R.id.recipe_recipes)).setText("");
                }

                final SavedCategory clickedCategory = category;
                // In remove mode a tap flips the selection flag on the category object and updates
                // the tick view directly without a rebind; otherwise it opens that collection.
                view.findViewById(R.id.recipe_clickable).setOnClickListener((v) -> {
                    if (mIsRemoveMode) {
                        clickedCategory.setSelected(!clickedCategory.isSelected());
                        view.findViewById(R.id.recipe_image_remove_gfx).setSelected(clickedCategory.isSelected());
                    } else {
                        openSavedCategory(clickedCategory.getId());
                    }
                });
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(final View itemView) {
                super(itemView);
            }
        }
    }
}
