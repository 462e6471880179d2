/*
 * Shows the favourite articles that belong to one saved collection and lets the user remove them,
 * either by swiping a row or by ticking checkboxes in a remove mode. A CursorLoader reads every
 * article with a positive favourite timestamp. onLoadFinished parses each row's JSON and sorts
 * newest favourite first, and formatArticles keeps only the ids listed in the collection before
 * refreshing FavouritesAdapter. Swiped ids collect in mListToRemove and go to
 * removeFavouriteArticles in onStop or when the remove button is pressed; ticked ids in
 * mListToRemoveDirectly go there only through that button. Removing the first article also updates
 * the collection's cover image.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.Commons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SnackMessageSimplified;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own loader callback and as the click listener for the header buttons. The view is
 * built in onCreateView, and the list is wired later in onActivityCreated, where getView() is
 * already available.
 */
public class FavouritesSingleCategoryFragment extends BaseFragment implements  LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    
    /**
     * Half-width of the window of ids passed to the article screen. A list shorter than twice this
     * value is sent whole; a longer one is cut to at most this many ids on each side of the tapped
     * article.
     */
    private static final int MAX_ARTICLES_TO_OPEN_LEFT_RIGHT = 25;
    /**
     * Columns read by the loader; onLoadFinished looks both up by name through the per-row
     * hashtable.
     */
    public static final String[] PROJECTION = {"article_base", "favourite_timestamp"};
    
    private RecyclerView mRecyclerView;
    /**
     * Swipe-manager wrapper around mAdapter; the RecyclerView holds this wrapper, not mAdapter
     * directly.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private FavouritesAdapter mAdapter;

    /**
     * Articles currently shown, in display order. Indexes here match adapter positions, so each
     * removal is followed by a notify call at the same position.
     */
    private List<ArticleBase> mItems = new ArrayList<>();
    /**
     * Ids removed by swiping. They are held until onStop or the remove button passes them to
     * removeFavouriteArticles, and the list is cleared in onStart.
     */
    private List<String> mListToRemove = new ArrayList<>();
    /**
     * True while checkboxes replace the trash icon. It also changes the value
     * onGetSwipeReactionType returns and makes the list wider than the screen.
     */
    private boolean mIsRemoveMode = false;
    /**
     * Ids ticked in remove mode. Unlike mListToRemove, onStop does not touch this list; only the
     * remove button passes it to removeFavouriteArticles.
     */
    private List<String> mListToRemoveDirectly = new ArrayList<>();
    /**
     * Name of the collection shown. It is null until restoreState reads it, and formatArticles
     * returns without touching the list while it is empty.
     */
    private String mSavedCategory = null;
    
    /**
     * Stores the collection name under "saved_category", the same key that saveState writes and
     * restoreState reads back.
     */
    public static FavouritesSingleCategoryFragment newInstance (String savedCategory) {
        FavouritesSingleCategoryFragment f = new FavouritesSingleCategoryFragment();

        Bundle args = new Bundle();
        args.putString("saved_category", savedCategory);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsRemoveMode) {
            // Rotation changes the screen width, so in remove mode the list is widened again to
            // screen width plus item padding plus checkbox size. The modify button applies the
            // same sum.
            getView().findViewById(R.id.recycler).getLayoutParams().width = UtilsBase.getScreenWidth(getActivity()) + 
                    getResources().getDimensionPixelSize(R.dimen.default_items_padding) + getResources().getDimensionPixelSize(R.dimen.favourite_checkbox_size);
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_favourites_single_category, container, false);

        // A rename recorded in the shared rename map under the current name is applied each time
        // the view is created, and the entry is then removed so it is used only once. For example,
        // an entry mapping old to new makes the header and the collection lookup in formatArticles
        // use new.
        if (Commons.sRenamedCollections.get(mSavedCategory) != null) {
            String oldFavCollectionKey = mSavedCategory;
            mSavedCategory = Commons.sRenamedCollections.get(oldFavCollectionKey);
            Commons.sRenamedCollections.remove(oldFavCollectionKey);
        }

        view.findViewById(R.id.more_options).setOnClickListener(this);
        view.findViewById(R.id.modify).setOnClickListener(this);
        view.findViewById(R.id.rename).setOnClickListener(this);
        view.findViewById(R.id.remove).setOnClickListener(this);
        view.findViewById(R.id.pop_up_layout).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(view1 -> getActivity().onBackPressed());

        // With no name set, the header keeps its layout text.
        if (!TextUtils.isEmpty(mSavedCategory)) {
            ((TextView)view.findViewById(R.id.header)).setText(mSavedCategory);
        }
        
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Done here rather than in onCreateView because getView() returns the view only after
        // onCreateView has returned it.
        mRecyclerView = getView().findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new FavouritesAdapter();
        
        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        // The swipe manager wraps mAdapter. Setting this wrapper on the RecyclerView is what
        // routes swipe callbacks such as onSwipeItem to FavouritesAdapter.
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mAdapter);
        final RecyclerView.ItemAnimator animator = new SwipeDismissItemAnimator();
        // disable change animation
        ((SwipeDismissItemAnimator) animator).setSupportsChangeAnimations(false);
        
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);
        // Both managers hook into the RecyclerView's touch handling; each is released and nulled
        // in onDestroyView.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        
        // Starts the favourites query, or reconnects to an existing one; results arrive in
        // onLoadFinished.
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }
    
    @Override
    public void onDestroyView() {
        // Releases the managers, detaches the animator and adapter, then releases the wrapper
        // chain. Each field is nulled, so a later call skips steps already done.
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ids swiped before the last stop were already handed over in onStop, so the queue starts
        // empty.
        mListToRemove.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Swipe deletions are deferred to this point: swiped rows leave the list at once, but the
        // database call happens only when the fragment stops.
        ArticleDatabaseService.removeFavouriteArticles(getActivity(), mListToRemove);
        mListToRemove.clear();
    }
    
    @Override
    protected void populateArguments(Bundle arguments) {
        restoreState(arguments);
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("saved_category", mSavedCategory);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        // A missing key yields null, which formatArticles treats as nothing to show.
        mSavedCategory = savedState.getString("saved_category", null);
    }
    
    /**
     * Fixed id shared by initLoader, onCreateLoader and onLoadFinished to recognise this
     * fragment's loader.
     */
    private int getLoaderId() {
        return 1274092;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == getLoaderId()) {
            // Selects every article with a positive favourite timestamp, across all collections;
            // filtering to this collection happens later in formatArticles. The database order by
            // last access is replaced by the in-memory sort in onLoadFinished.
            return new CursorLoader(getActivity(), ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), PROJECTION,
            "favourite_timestamp > ?", new String[] {
                String.valueOf(0)}, "last_access_timestamp DESC");
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Other loaders and missing or closed cursors are ignored, and the shown list stays as it
        // was.
        if (loader.getId() == getLoaderId() && data != null && !data.isClosed()) {
            List<ArticleBase> tmpList = new ArrayList<>();
            
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    // Each row is copied into a map keyed by column name, so only the PROJECTION
                    // columns are read here.
                    Hashtable<String, String> htData = UtilsLowerBase.getHashtable(data);
                    // Rows without article JSON are skipped.
                    if (!TextUtils.isEmpty(htData.get("article_base"))) {
                        ArticleBase art = CommonsLowerBase.sGson.fromJson(htData.get("article_base"), ArticleBase.class);
                        if (!TextUtils.isEmpty(htData.get("favourite_timestamp"))) {
                            // The favourite time becomes the sort key. Without it the creation
                            // time is used, so a row with an empty favourite_timestamp sorts by
                            // when the article was created.
                            art.setUpdateTimestamp(Long.parseLong(htData.get("favourite_timestamp")));
                        } else {
                            art.setUpdateTimestamp(art.getCreatedTimestamp());
                        }
                        tmpList.add(art);
                    }
                    data.moveToNext();
                }
            }
            // Sorts newest favourite first through FavouriteComparator.
            Collections.sort(tmpList, new FavouriteComparator());
            formatArticles(tmpList);
        }
    }
    
    private void formatArticles(List<ArticleBase> tmpList) {
        // Without an attached activity or a collection name, the previous items stay on screen.
        if (getActivity() == null || TextUtils.isEmpty(mSavedCategory)) {
            return;
        }
        
        mItems.clear();
        // The collection record supplies the id list. If no record is found, mItems stays empty
        // and handleOtherVisibility shows the empty-state layout.
        SavedCategory sc = ArticleDirectDatabase.getSavedCategory(getActivity(), mSavedCategory);
        if (sc != null) {
            for (ArticleBase article : tmpList) {
                // The loop walks the sorted list, so mItems keeps newest-first order whatever
                // order the collection stores its ids in.
                if (sc.getArticles().contains(article.getId())) {
                    mItems.add(article);
                }
            }
        }
        handleOtherVisibility();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        
    }
    
    /**
     * Orders by update timestamp, descending. For example, one at 200 and two at 100 returns -1,
     * which puts 200 first; equal timestamps return 0.
     */
    private class FavouriteComparator implements Comparator<ArticleBase> {

        @Override
        public int compare(ArticleBase one, ArticleBase two) {
            if (one.getUpdateTimestamp() > two.getUpdateTimestamp()) {
                return -1;
            } else if (one.getUpdateTimestamp() < two.getUpdateTimestamp()) {
                return 1;
            }
            return 0;
        }
        
    }
    
    /**
     * Builds the id list passed to the article screen so the user can page left and right. With
     * fewer than 50 items, the whole list is returned. Otherwise a window is cut around the tapped
     * id: in a 60-item list, index 40 gives start 15 and end 65, clamped to 59, so 45 ids. Index
     * 10 gives start 0 and end 35, so 36 ids. An id that is not found gives the first 26 ids.
     */
    private String[] getArticlesToOpen (String articleId) {
        List<String> list = new ArrayList<>();
        int selectedIndex = -1;
        for (Object o : mItems) {
            if (o instanceof ArticleBase) {
                ArticleBase art = (ArticleBase) o;
                list.add(art.getId());
                // Only the first match counts, so a duplicated id centres the window on its
                // earliest position.
                if (selectedIndex == -1 && articleId != null && articleId.equals(art.getId())) {
                    selectedIndex = list.size() - 1;
                }
            }
        }

        if (list.size() < MAX_ARTICLES_TO_OPEN_LEFT_RIGHT*2) {
            return list.toArray(new String[list.size()]);
        } else {
            int startIndex = 0;
            int endIndex = MAX_ARTICLES_TO_OPEN_LEFT_RIGHT;
            
            if (selectedIndex != -1) {
                startIndex = selectedIndex > MAX_ARTICLES_TO_OPEN_LEFT_RIGHT ? selectedIndex - MAX_ARTICLES_TO_OPEN_LEFT_RIGHT : 0;
                endIndex = selectedIndex + MAX_ARTICLES_TO_OPEN_LEFT_RIGHT;
                
                // Clamps to the last valid index. endIndex is inclusive, which is why the array
                // size adds 1.
                if (endIndex >= list.size()) {
                    endIndex = list.size() - 1;
                }
            }
            
            String[] artArray = new String[endIndex - startIndex + 1];
            for (int a = 0; a < artArray.length; a++) {
                artArray[a] = list.get(startIndex + a); 
            }
            return artArray;
        }
    }

    /**
     * Binds mItems to cards and answers the swipe manager's callbacks. Its swipe reaction type
     * depends only on mIsRemoveMode.
     */
    private class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> implements SwipeableItemAdapter<FavouritesAdapter.ViewHolder> {
        
        public FavouritesAdapter() {
            // Stable ids let rows be tracked across notifyDataSetChanged; getItemId derives them
            // from the article id.
            setHasStableIds(true);
        }

        public class ViewHolder extends AbstractSwipeableItemViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public View getSwipeableContainerView() {
                // The card view is the part of the row that slides during a swipe.
                return itemView.findViewById(R.id.card_view);
            }
        }
        
        @Override
        public long getItemId(int position) {
            // The String hash of the article id serves as the stable id.
            return mItems.get(position).getId().hashCode();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Tablet builds use a separate card layout.
            final View v = inflater.inflate(
                    CommonsBase.sIsTabletVersion ? R.layout.card_recipe_favourite_tablet : R.layout.card_recipe_favourite, parent, false);
            final ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            View rowView = holder.itemView; 
            final ArticleBase item = mItems.get(position);
            rowView.setVisibility(View.VISIBLE);
            
            if (mIsRemoveMode) {
                rowView.findViewById(R.id.trash).setVisibility(View.GONE);
                rowView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
                // Views are recycled, so the checkbox state is restored from
                // mListToRemoveDirectly, and each bind replaces the click listener so it refers to
                // the current item.
                rowView.findViewById(R.id.checkbox).setSelected(mListToRemoveDirectly.contains(item.getId()));
                rowView.findViewById(R.id.checkbox).setOnClickListener(v -> {
                    // Toggling updates the pending set and records a stat whose is_subsribe value
                    // is the opposite of the new checked state.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        mListToRemoveDirectly.add(item.getId());
                    } else {
                        mListToRemoveDirectly.remove(item.getId());
                    }
                    
                    Map<String, Object> params = new HashMap<>();
                    params.put("article_base", item);
                    params.put("is_subsribe", !v.isSelected());
                    params.put("location", "favoriteView");
                    StatsManager.handleStat(getActivity(), 9009, params);
                });
            } else {
                rowView.findViewById(R.id.checkbox).setVisibility(View.GONE);
                rowView.findViewById(R.id.trash).setVisibility(View.VISIBLE);
            }
            rowView.findViewById(R.id.checkbox).setVisibility(mIsRemoveMode ? View.VISIBLE : View.GONE);
            
            // Fills the title, image and recipe details and sets the tap handler. The slide amount
            // is then reset to 0, so a recycled view does not keep an earlier swipe offset.
            proceedWithArticle(rowView, item);
            
            // set swiping properties
            holder.setSwipeItemHorizontalSlideAmount(0);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
            // The value ignores the touch position and row: 2 outside remove mode, 0 inside it.
            if (!mIsRemoveMode) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public void onSwipeItemStarted(ViewHolder holder, int position) { notifyDataSetChanged(); }

        @Override
        public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
            
        }

        @Override
        public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
            // Only result 2 removes a row; any other result leaves the item in place, and null is
            // returned in every case.
            if (result == 2) {
                // Hides the swiped view and logs the stat with is_subsribe false. It then queues
                // the id for deletion, removes the item from mItems and notifies the removal at
                // the same position.
                holder.itemView.setVisibility(View.GONE);
                final ArticleBase item = mItems.get(position);
                Map<String, Object> params = new HashMap<>();
                params.put("article_base", item);
                params.put("is_subsribe", false);
                params.put("location", "favoriteView");
                StatsManager.handleStat(getActivity(), 9009, params);
                mListToRemove.add(item.getId());
                mItems.remove(position);
                mAdapter.notifyItemRemoved(position);
                // When the first item goes, the collection's cover follows the new first item. For
                // example, removing index 0 of three items sets the cover to the image URL of the
                // former index 1. With no items left, the empty state is shown and the cover is
                // set to an empty string.
                if (position == 0) {
                    String image = "";
                    if (mItems.size() == 0) {
                        handleOtherVisibility();
                    } else {
                        ArticleBase article = mItems.get(0);
                        if (article != null && article.getImage() != null) {
                            image = article.getImage().getUrl();
                        }
                    }

                    ArticleDirectDatabase.changeSavedCategoryImage(getActivity(), mSavedCategory, image);
                }
                
                showSnackMessage();
            }
            
            return null;
        }        
    }
    
    /**
     * Shows the empty-state layout and hides modify and remove when the list is empty;
     * more_options is left as it was in that case. Otherwise it shows modify plus either remove or
     * more options, depending on mIsRemoveMode. It does nothing before the view exists.
     */
    private void handleOtherVisibility() {
        if (getView() != null) {
            if (mItems.size() > 0) {
                getView().findViewById(R.id.no_match_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.modify).setVisibility(View.VISIBLE);
                if (mIsRemoveMode) {
                    getView().findViewById(R.id.remove).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.more_options).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.remove).setVisibility(View.GONE);
                    getView().findViewById(R.id.more_options).setVisibility(View.VISIBLE);
                }
            } else {
                getView().findViewById(R.id.no_match_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.modify).setVisibility(View.GONE);
                getView().findViewById(R.id.remove).setVisibility(View.GONE);
            }
        }
    }
    
    private void showSnackMessage() {
        if (getView() != null && getActivity() != null) {
            // The removal message appears only when the activity implements
            // SnackMessageSimplified.
            if (getActivity() instanceof SnackMessageSimplified) {
                ((SnackMessageSimplified)getActivity()).showSnack(getString(R.string.favourite_article_remove_body));
            }
        }
    }
    
    private void proceedWithArticle (View rowView, ArticleBase articleBase) {
        if (rowView != null && articleBase != null) {
            // The premium marker is appended only when the article is premium and the home-page
            // premium flag is on. Html.fromHtml then turns any tags in the title into styled text.
            String titleString = articleBase.getTitle() + (articleBase.isPremium() && ArticleHpCommons.HP_CAN_HAVE_PREMIUM ? CommonsBase.CHAR_FENBELIX_PREMIUM : "");
            SpannableString spannedWithoutHtmlTags = new SpannableString(Html.fromHtml(titleString));
            ((TextView)rowView.findViewById(R.id.title)).setText(spannedWithoutHtmlTags);

            // The favourite image is requested at the ImageView's size; when there is no image,
            // the image view is hidden.
            String image = articleBase.getFavouriteImage();
            if (!TextUtils.isEmpty(image)) {
                rowView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                Size imageSize = UtilsBase.getImageViewSize((ImageView)rowView.findViewById(R.id.image));
                String imageUrl = UtilsBase.buildImageUrl(image, imageSize.getWidth(), imageSize.getHeight(), false, false);
                UtilsBase.setImage((ImageView) rowView.findViewById(R.id.image), imageUrl, true);
            } else {
                rowView.findViewById(R.id.image).setVisibility(View.GONE);
            }
            
            // recipe
            if (articleBase.getRecipe() != null) {
                rowView.findViewById(R.id.recipe_layout).setVisibility(View.VISIBLE);
                // The dot is shown only when both a positive preparation time and a difficulty
                // name are present.
                if (articleBase.getRecipe().getPreparationTime() > 0 && !TextUtils.isEmpty(articleBase.getRecipe().getDifficultyName())) {
                    rowView.findViewById(R.id.recipe_dot).setVisibility(View.VISIBLE);
                } else {
                    rowView.findViewById(R.id.recipe_dot).setVisibility(View.GONE);
                }
                
                if (articleBase.getRecipe().getPreparationTime() > 0) {
                    rowView.findViewById(R.id.recipe_preparation).setVisibility(View.VISIBLE);
                    ((TextView)rowView.findViewById(R.id.recipe_preparation)).setText(ArticleUtils.getRecipeTimeFormatted(articleBase.getRecipe().getPreparationTime()));
                } else {
                    rowView.findViewById(R.id.recipe_preparation).setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(articleBase.getRecipe().getDifficultyName())) {
                    rowView.findViewById(R.id.recipe_difficulty).setVisibility(View.VISIBLE);
                    ((TextView)rowView.findViewById(R.id.recipe_difficulty)).setText(articleBase.getRecipe().getDifficultyName());
                } else {
                    rowView.findViewById(R.id.recipe_difficulty).setVisibility(View.GONE);
                }
            } else {
                rowView.findViewById(R.id.recipe_layout).setVisibility(View.GONE);
            }

            // A tap opens the article screen with the favourites category, the tapped id and the
            // id window from getArticlesToOpen. Nothing opens unless the application implements
            // the interface that provides openActivity.
            rowView.findViewById(R.id.clickable).setOnClickListener(v -> {
                if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("category_id", GraphQLCategories.FAVOURITES);
                    params.put("article_id", articleBase.getId());
                    params.put("articles", getArticlesToOpen(articleBase.getId()));
                    params.put("article_from", 0);
                    ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 4, params);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.modify) {
                // Entering remove mode rebinds every row to show checkboxes. It also hides the
                // overflow button and the pop-up, and widens the list past the screen width by the
                // padding plus the checkbox size.
                mIsRemoveMode = true;

                mAdapter.notifyDataSetChanged();
                
                if (getView() != null) {
                    getView().findViewById(R.id.more_options).setVisibility(View.GONE);
                    getView().findViewById(R.id.pop_up_layout).setVisibility(View.GONE);
                    getView().findViewById(R.id.remove).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.recycler).getLayoutParams().width = UtilsBase.getScreenWidth(getActivity()) + 
                            getResources().getDimensionPixelSize(R.dimen.default_items_padding) + getResources().getDimensionPixelSize(R.dimen.favourite_checkbox_size);
                }
        } else if (id == R.id.remove) {
                // Leaving remove mode. If boxes are ticked and the first item is one of them, the
                // cover moves to the first unticked item: with A, B and C shown and A and B
                // ticked, C's image becomes the cover. If every item is ticked, the cover is left
                // unchanged. Both pending lists are then passed to removeFavouriteArticles and
                // cleared.
                mIsRemoveMode = false;
               
                if (mListToRemoveDirectly.size() > 0) {
                    if (mItems.size() > 0 && mListToRemoveDirectly.contains(mItems.get(0).getId())) {
                        for (ArticleBase item : mItems) {
                            if (!mListToRemoveDirectly.contains(item.getId())) {
                                String image = item.getImage() != null ? item.getImage().getUrl() : "";
                                ArticleDirectDatabase.changeSavedCategoryImage(getActivity(), mSavedCategory, image);
                                break;
                            }
                        }
                    }
                    ArticleDatabaseService.removeFavouriteArticles(getActivity(), mListToRemoveDirectly);
                    ArticleDatabaseService.removeFavouriteArticles(getActivity(), mListToRemove);
                    mListToRemove.clear();
                    mListToRemoveDirectly.clear();
                } else {
                    // With nothing ticked, the rows are only rebound so the checkboxes disappear.
                    mAdapter.notifyDataSetChanged();
                }
                
                if (getView() != null) {
                    getView().findViewById(R.id.more_options).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.remove).setVisibility(View.GONE);
                    // Restores the normal list width set aside on entering remove mode.
                    getView().findViewById(R.id.recycler).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                
                // Recomputes the header buttons from the current item count.
                handleOtherVisibility();
        } else if (id == R.id.pop_up_layout) {
                if (getView() != null) {
                    // Tapping the pop-up's own background dismisses it.
                    getView().findViewById(R.id.pop_up_layout).setVisibility(View.GONE);
                }
        } else if (id == R.id.more_options) {
                if (getView() != null) {
                    getView().findViewById(R.id.pop_up_layout).setVisibility(View.VISIBLE);
                }
        } else if (id == R.id.rename) {
                if (getView() != null) {
                    getView().findViewById(R.id.pop_up_layout).setVisibility(View.GONE);
                    // Opens the rename screen on the back stack. commitAllowingStateLoss lets the
                    // transaction run even after the activity has saved its state.
                    RenameCollectionFragment renameCollectionFragment = RenameCollectionFragment.Companion.newInstance(mSavedCategory);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, renameCollectionFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
        }
    }
}
