/*
 * Shows the user's own front page as two tabs, one a grid of sections and one a list of articles.
 * It also shows an empty-state pop-up and a button that opens ChooseCategoriesFragment.
 * onActivityCreated schedules the GraphQL worker, takes both HPFragments from the Application and
 * wires them into a ViewPager with a TabLayout. It also builds the broadcast receiver that onStart
 * registers and onStop unregisters. It uses getView(), so onCreateView must run first. The
 * selected tab index is kept in mMaUneCategory, saved under "flash_category", and decides which
 * stat sendStat reports.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLMaUneWorker;
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender;

/**
 * The <code>MaUne</code> fragment
 */
public class MaUneFragment extends BaseFragment implements StatsSender, View.OnClickListener {

    /**
     * Index 0 is the grid and index 1 the list; the adapter's page count and titles follow this
     * order.
     */
    private HPFragment[] mFragments = new HPFragment[2];
    private int mMaUneCategory = 0;
    /**
     * The pop-up's top margin in pixels before app-bar scrolling shifts it.
     */
    private int mOriginalPopUpMargin = 0;
    private BroadcastReceiver mFeedbackReceiver;

    /**
     * When the database reports no chosen category, the pop-up and empty message are shown;
     * otherwise both are hidden. The text button then reads "modify" or "add" to match. Nothing
     * happens while there is no view.
     */
    private void setVisibility() {
        if (getView() != null) {
            boolean isThereAnyMaUne = ArticleDirectDatabase.isThereAnyMauUneCategory(getActivity());
            getView().findViewById(R.id.ma_une_pop_up_layout).setVisibility(isThereAnyMaUne ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.ma_une_empty).setVisibility(isThereAnyMaUne ? View.GONE : View.VISIBLE);
            if (!ArticleHpCommons.MA_UNE_OPTION_AS_GFX) {
                (((TextView)getView().findViewById(R.id.hp_ma_une_add_text))).setText(isThereAnyMaUne ? R.string.ma_une_modify : R.string.ma_une_add);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GraphQLMaUneWorker.Companion.scheduleWork();
        // The Application must implement HPFragment.HPFragmentInterface, or this cast throws
        // ClassCastException.
        mFragments[0] = ((HPFragment.HPFragmentInterface)getActivity().getApplication()).getHPFragment(GraphQLCategories.MA_UNE_GRID, false);
        mFragments[1] = ((HPFragment.HPFragmentInterface)getActivity().getApplication()).getHPFragment(GraphQLCategories.MA_UNE_LIST, false);
        TabLayout tabLayout = getView().findViewById(R.id.tab);
        ViewPager viewPager = getView().findViewById(R.id.pager);
        // The child fragment manager makes both pages belong to this fragment.
        viewPager.setAdapter(new MaUnePagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // intentionally empty
            }

            @Override
            public void onPageSelected(int i) {
                // The tab index becomes the category; for example, moving to the list tab sets 1
                // and reports that tab's stat.
                mMaUneCategory = i;
                sendStat();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // intentionally empty
            }
        });

        // Created here and registered only in onStart, which follows onActivityCreated, so it is
        // non-null when registered.
        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("ma_une.category.changed")) {
                    setVisibility();
                }
            }
        };
        // Reports once on creation; later reports come from tab changes.
        sendStat();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The graphic button and the text button both open the category chooser.
        if (id == R.id.hp_ma_une_add || id == R.id.hp_ma_une_add_text) {
            StatsManager.handleStat(getActivity(), 20015, null);
            if (getActivity() != null) {
                // Reveals the activity's container before placing the chooser in it. The
                // transaction joins the back stack, so Back returns to this page.
                if (getActivity().findViewById(R.id.fragment_container) != null) {
                    getActivity().findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                }
            }
            ChooseCategoriesFragment fragment = ChooseCategoriesFragment.newInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } else if (id == R.id.back) {
            getActivity().onBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ma_une, container, false);
        root.findViewById(R.id.hp_ma_une_add).setOnClickListener(this);
        root.findViewById(R.id.hp_ma_une_add_text).setOnClickListener(this);
        // verticalOffset is 0 or negative as the app bar collapses. For example, a margin of 100
        // with an offset of -40 gives 60, so the pop-up moves up with the bar.
        mOriginalPopUpMargin = getResources().getDimensionPixelSize(R.dimen.activity_double_and_half_margin);
        ((TextView) root.findViewById(R.id.pop_up_text)).setText(R.string.ma_une_pop_up);
        ((AppBarLayout) root.findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (getView() != null) {
                ((((ViewGroup.MarginLayoutParams) (getView().findViewById(R.id.ma_une_pop_up_layout)).getLayoutParams()))).topMargin = mOriginalPopUpMargin + verticalOffset;
                getView().findViewById(R.id.ma_une_pop_up_layout).requestLayout();
            }
        });
        if (ArticleHpCommons.MA_UNE_HAS_BACK_KEY) {
            root.findViewById(R.id.back).setVisibility(View.VISIBLE);
            root.findViewById(R.id.back).setOnClickListener(this);
        }
        if (ArticleHpCommons.MA_UNE_OPTION_AS_GFX) {
            root.findViewById(R.id.hp_ma_une_add).setVisibility(View.VISIBLE);
            root.findViewById(R.id.hp_ma_une_add_text).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.hp_ma_une_add).setVisibility(View.GONE);
            root.findViewById(R.id.hp_ma_une_add_text).setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Refreshes on every start, so returning from the chooser updates the empty state; the
     * receiver covers changes made while started.
     */
    @Override
    public void onStart() {
        super.onStart();
        setVisibility();
        IntentFilter filters = new IntentFilter();
        filters.addAction("ma_une.category.changed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedbackReceiver, filters);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedbackReceiver);
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        // Arguments and saved state share the "flash_category" key.
        restoreState(arguments);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mMaUneCategory = savedInstanceState.getInt("flash_category", 0);
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putInt("flash_category", mMaUneCategory);
    }

    public static MaUneFragment newInstance() {
        return new MaUneFragment();
    }

    private class MaUnePagerAdapter extends FragmentStatePagerAdapter {

        public MaUnePagerAdapter(FragmentManager fragmentManager) {
            // With this behaviour, only the page on screen is resumed; other pages go no further
            // than started.
            super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.ma_une_sections);
                case 1:
                // Any position other than 0 gets the articles title.
                default:
                    return getString(R.string.ma_une_articles);
            }
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        /**
         * Returning null means the pager saves no page state, so after recreation its pages come
         * from mFragments again rather than from restored state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void sendStat() {
        // Tab 0, the grid, reports 13004; any other tab reports 13003.
        if (mMaUneCategory == 0) {
            StatsManager.handleStat(getActivity(), 13004, null);
        } else {
            StatsManager.handleStat(getActivity(), 13003, null);
        }
    }

}
