/*
 * Lets the user pick which categories are shown and reorder the picked ones, on two pages of a
 * ViewPager. A CursorLoader reads the categories flagged is_ma_une. It fills mCategoryList with
 * all of them and fills the drag-and-drop adapter's list with the chosen ones, sorted by
 * CategoryComparator, then builds the toggle rows on the first page. Tapping a row on page one, or
 * the remove mark on page two, goes through changeCategoryVisibility, which flips the shared
 * Category's chosen flag and keeps both lists and the row views in step. The validate button
 * writes the adapter's order through saveState, and page changes, toggles and view teardown each
 * send stats events.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.helper.CategoryComparator;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCategoriesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns requested by the loader; each row is turned into a Category by Category.newInstance.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "name",
            "chosen",
            "user_position"
    };

    /**
     * The two pager pages, inflated once in onCreateView and handed out by ChooseAdapter: index 0
     * holds the toggle rows, index 1 holds the reorder RecyclerView.
     */
    private View[] mViews = new View[2];

    /**
     * Wrapper produced by the drag manager; this, not mChosenCategoryAdapter, is what the
     * RecyclerView is given, and it is released in onDestroyView.
     */
    private RecyclerView.Adapter mWrappedAdapter;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    private ChosenCategoryAdapter mChosenCategoryAdapter;

    RecyclerView mChosenCategoriesRecycler;

    /**
     * Every loaded category in the cursor's "position" order. The adapter's chosen list holds the
     * same Category instances, so flipping isChosen here is seen there too.
     */
    private List<Category> mCategoryList = new ArrayList<>();

    /**
     * Index of the selected pager page; sendStat maps 0 to event 103 and any other page to 104.
     */
    private int mMaUneCategory = 0;

    /**
     * Set on the first toggle, so onDestroyView sends the summary event 106 only when the user
     * actually changed a choice.
     */
    private boolean mCanSendStat = false;

    public static ChooseCategoriesFragment newInstance() {
        return new ChooseCategoriesFragment();
    }

    @Override
    protected void populateArguments(Bundle bundle) {

    }

    @Override
    protected void restoreState(Bundle state) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_categories, container, false);

        // Inflated against the pager for layout params but not attached; ChooseAdapter adds and
        // removes these views itself.
        mViews[0] = inflater.inflate(R.layout.view_choose_categories_one, (ViewGroup) view.findViewById(R.id.pager), false);
        mViews[1] = inflater.inflate(R.layout.view_choose_categories_two, (ViewGroup) view.findViewById(R.id.pager), false);
        // Looked up here because page two is not yet inside the fragment's view tree;
        // onActivityCreated configures it.
        mChosenCategoriesRecycler = mViews[1].findViewById(R.id.settings_chosen_categories);
        // Leaves without calling saveState, so a reordering made on page two is not written from
        // this button.
        view.findViewById(R.id.back).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        // Writes the chosen order before leaving.
        view.findViewById(R.id.valider).setOnClickListener(v -> {
            saveState();
            UtilsBase.setRateMeMinimumRequirement(getActivity());
            getActivity().onBackPressed();
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabLayout tabLayout = getView().findViewById(R.id.tab);
        ViewPager viewPager = getView().findViewById(R.id.pager);
        // ChooseAdapter serves mViews, so it relies on onCreateView having filled both slots.
        viewPager.setAdapter(new ChooseAdapter());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mMaUneCategory = position;
                sendStat();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mChosenCategoriesRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mChosenCategoriesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        RefactoredDefaultItemAnimator itemAnimator = new RefactoredDefaultItemAnimator();
        mChosenCategoriesRecycler.setItemAnimator(itemAnimator);

        // A long press starts a drag; moving a finger alone does not.
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires the shadow resource to be a nine-patch; any other drawable type throws
        // ClassCastException here.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mChosenCategoryAdapter = new ChosenCategoryAdapter(new ArrayList<>());
        // The wrapper is created and set on the RecyclerView before the manager is attached to it.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mChosenCategoryAdapter);
        mChosenCategoriesRecycler.setAdapter(mWrappedAdapter);
        mRecyclerViewDragDropManager.attachRecyclerView(mChosenCategoriesRecycler);
        // Id 1 is the only loader id accepted by onCreateLoader and onLoadFinished; any other id
        // throws.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (id == 1) {
            // Keeps only rows with is_ma_une = 1, ordered by the "position" column.
            return new CursorLoader(getActivity(), ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), PROJECTION, "is_ma_une = ?", new String[] {String.valueOf(1)}, "position");
        } else {
            throw new UnsupportedOperationException("Cannot create loader: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored and leaves both lists as they were.
        if (cursor != null && !cursor.isClosed()) {
            int loaderId = loader.getId();
            if (loaderId == 1) {
                // Both lists are emptied before refilling, so a second delivery does not duplicate
                // rows.
                mCategoryList.clear();
                mChosenCategoryAdapter.getCategoryList().clear();
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            Category category = Category.newInstance(cursor);
                            if (category.isChosen()) {
                                mChosenCategoryAdapter.getCategoryList().add(category);
                            }
                            mCategoryList.add(category);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    // A row that fails to parse ends the loop, but rows read before it stay. The
                    // error goes to the application only if it implements
                    // LeFenbelixApplicationInterface; otherwise it is dropped.
                    if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                        ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(e);
                    }
                }
                // Page two's order comes from CategoryComparator, not from the cursor;
                // mCategoryList keeps the cursor order.
                Collections.sort(mChosenCategoryAdapter.getCategoryList(), new CategoryComparator());

                mChosenCategoryAdapter.notifyDataSetChanged();

                // The toggle rows are built only after mCategoryList is complete.
                createChooseView();

                LoaderManager.getInstance(this).destroyLoader(1);
            } else {
                throw new UnsupportedOperationException("Problem with cursor: " + loaderId);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mChosenCategoryAdapter.getCategoryList().clear();
        mCategoryList.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        sendStat();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A drag still in progress is cancelled when the fragment stops.
        mRecyclerViewDragDropManager.cancelDrag();
    }

    @Override
    public void onDestroyView() {
        // Sends the chosen IDs in mCategoryList order, joined by "_". For example, chosen IDs 3
        // and 7 give "3_7", and nothing chosen gives "". This runs before super.onDestroyView.
        if (mCategoryList != null && mCanSendStat) {
            StringBuilder mainCategories = new StringBuilder();
            for (Category category : mCategoryList) {
                if (category.isChosen()) {
                    if (mainCategories.length() > 0) {
                        mainCategories.append("_");
                    }
                    mainCategories.append(category.getId());
                }
            }

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("value", mainCategories.toString());
            StatsManager.handleStat(getActivity(), 106, parameters);
        }
        super.onDestroyView();
        // The drag manager and the wrapper are released and nulled, so a repeated call skips both.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
    }

    /**
     * Returns the pre-inflated page views instead of creating new ones, so a page keeps its
     * content when removed and re-added. isViewFromObject can compare identity because
     * instantiateItem returns the view itself.
     */
    private class ChooseAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mViews.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is titled with ma_une_add and page 1 with ma_une_modify.
            int title = position == 0 ? R.string.ma_une_add : R.string.ma_une_modify;
            return getString(title);
        }
    }

    public class CategoryViewHolder extends AbstractDraggableItemViewHolder {
        private ImageView mCloseMark;
        private TextView mCategoryName;

        public CategoryViewHolder(View v) {
            super(v);
            mCategoryName = v.findViewById(R.id.title);
            mCloseMark = v.findViewById(R.id.image_remove);
        }

        /**
         * The remove listener is reset on every bind, so a recycled holder always acts on the ID
         * of the item now bound.
         */
        public void setData(final String name, final long id) {
            mCategoryName.setText(name);
            mCloseMark.setOnClickListener(v -> changeCategoryVisibility(id));
        }
    }

    /**
     * Drives page two's list. Stable IDs are enabled, and getItemId supplies category IDs, which
     * lets the drag manager track rows while they move.
     */
    private class ChosenCategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> implements DraggableItemAdapter<CategoryViewHolder> {
        private List<Category> mCategoryList;

        public ChosenCategoryAdapter(List<Category> categories) {
            mCategoryList = categories;
            setHasStableIds(true);

        }

        /**
         * Removes then reinserts. For example, with [A,B,C], moving 0 to 2 removes A to get [B,C],
         * then inserts at 2 to get [B,C,A].
         */
        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }

            final Category category = mCategoryList.get(fromPosition);

            mCategoryList.remove(fromPosition);
            mCategoryList.add(toPosition, category);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            // Binds nothing for a position past the list's end.
            if (position < mCategoryList.size()) {
                Category category = mCategoryList.get(position);
                holder.setData(category.getName(), category.getId());
            }
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_choose_modify_item, parent, false);
            return new CategoryViewHolder(categoryView);
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(CategoryViewHolder holder, int position) {
            // Every row can be dragged anywhere in the list, from 0 to size - 1.
            return new ItemDraggableRange(0, mCategoryList.size() - 1);
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) { return true; }

        /**
         * The whole list is rebound when a drag starts and when it ends.
         */
        @Override
        public void onItemDragStarted(int position) { notifyDataSetChanged(); }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) { notifyDataSetChanged(); }

        public List<Category> getCategoryList() {
            return mCategoryList;
        }


        @Override
        public int getItemCount() {
            return mCategoryList.size();
        }

        @Override
        public long getItemId(int position) {
            // Category IDs serve as the stable IDs; a position past the end gets
            // Integer.MAX_VALUE.
            return position < mCategoryList.size() ? mCategoryList.get(position).getId() : Integer.MAX_VALUE;
        }

        @Override
        public boolean onCheckCanStartDrag(CategoryViewHolder holder, int position, int x, int y) {
            return true;
        }
    }

    /**
     * Turns the adapter's current order into an array of IDs whose index is the user position. For
     * example, [Sport (id 5), Eco (id 2)] gives {5, 2}.
     */
    private void saveState() {
        long[] values = new long[mChosenCategoryAdapter.getCategoryList().size()];
        for (int i = 0; i < mChosenCategoryAdapter.getCategoryList().size(); i++) {
            values[i] = mChosenCategoryAdapter.getCategoryList().get(i).getId();
        }
        ArticleDatabaseService.setUserCategoryPosition(getActivity(), values);
    }

    /**
     * Rebuilds page one's rows from mCategoryList and does nothing when the fragment has no view.
     * Each row is tagged with its ID as a string so changeCategoryVisibility can find it with
     * findViewWithTag. The last row hides its separator.
     */
    private void createChooseView() {
        if (getView() != null) {
            ViewGroup layout = mViews[0].findViewById(R.id.choose_categories_layout);
            layout.removeAllViews();
            int index = 0;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            for (Category category : mCategoryList) {
                final long id = category.getId();
                View categoryView = layoutInflater.inflate(R.layout.view_choose_ma_une_item, null);
                ((TextView) categoryView.findViewById(R.id.title)).setText(category.getName());
                categoryView.findViewById(R.id.image).setSelected(category.isChosen());
                categoryView.findViewById(R.id.title).setSelected(category.isChosen());
                categoryView.setTag(String.valueOf(category.getId()));
                categoryView.setOnClickListener(v -> changeCategoryVisibility(id));
                if (index == mCategoryList.size() - 1) {
                    categoryView.findViewById(R.id.separator).setVisibility(View.GONE);
                }
                layout.addView(categoryView);
                index++;
            }
        }
    }

    /**
     * Finds the category by ID in mCategoryList and flips its chosen flag. Unchoosing removes it
     * from the adapter's list by ID; choosing appends it at the end. It then updates the row,
     * shows a snackbar and sends event 105. An ID that matches nothing changes nothing except
     * mCanSendStat.
     */
    private void changeCategoryVisibility(final long categoryId) {
        mCanSendStat = true;
        for (int i = 0; i < mCategoryList.size(); i++) {
            Category category = mCategoryList.get(i);
            if (category.getId() == categoryId) {
                category.setIsChosen(!category.isChosen());
                if (!category.isChosen()) {
                    for (int j = 0; j < mChosenCategoryAdapter.getCategoryList().size(); j++) {
                        if (mChosenCategoryAdapter.getCategoryList().get(j).getId() == categoryId) {
                            mChosenCategoryAdapter.getCategoryList().remove(j);
                            mChosenCategoryAdapter.notifyItemRemoved(j);
                            break;
                        }
                    }
                } else {
                    mChosenCategoriesRecycler.scrollToPosition(0);
                    mChosenCategoryAdapter.getCategoryList().add(category);
                    // The list is fully rebound after the append.
                    mChosenCategoryAdapter.notifyDataSetChanged();

                    Map<String, Object> mainCategory = new HashMap<>();
                    mainCategory.put("page_name", category.getName());
                    mainCategory.put("page_category", "parametres");
                    // Event 20016 is sent only when a category is added, not when it is removed.
                    StatsManager.handleStat(getActivity(), 20016, mainCategory);
                }
                // Runs only when the tagged row is found in the fragment's view tree.
                if (getView() != null && getView().findViewWithTag(String.valueOf(categoryId)) != null) {
                    getView().findViewWithTag(String.valueOf(categoryId)).findViewById(R.id.title).setSelected(category.isChosen());
                    getView().findViewWithTag(String.valueOf(categoryId)).findViewById(R.id.image).setSelected(category.isChosen());
                }
                // Message index 0 is used when the category is now chosen and index 1 when it was
                // removed; the category name is formatted into the message.
                showSnackMessage(getString(CommonsBase.CATEGORY_POP_UP_BODY[category.isChosen() ? 0 : 1], category.getName()));

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("main_category_name", category.getName());
                parameters.put("is_subsribe", category.isChosen());
                StatsManager.handleStat(getActivity(), 105, parameters);

                break;
            }
        }
    }

    private void sendStat() {
        StatsManager.handleStat(getActivity(), mMaUneCategory == 0 ? 103 : 104, null);
    }

    private void showSnackMessage(String message) {
        if (getView() != null) {
            // The snackbar is anchored to nested_container and is skipped once the view is gone.
            UtilsBase.showNewSnack(getActivity(), getView().findViewById(R.id.nested_container), -1, 0, message);
        }
    }
}
