/*
 * Builds the home page by inflating its layout and placing a SectionsGraphQLFragment for
 * GraphQLCategories.MAIN_HP into category_container through the child fragment manager. It has no
 * arguments or state of its own. sendStat reports a home-page view using entry 0 of Commons'
 * hard-coded parallel arrays.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import fr.fentefen.lefigarov3.Commons;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>HomePage</code> fragment
 */
public class HomePageFragment extends BaseFragment implements StatsSender {

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_page,
                container,
                false);
        SectionsGraphQLFragment categoryFragment = SectionsGraphQLFragment
                .newInstance(GraphQLCategories.MAIN_HP, true);
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        // replace removes whatever fragment is already in the container, so recreating the view
        // swaps the section list instead of adding a second copy.
        fragmentTransaction.replace(R.id.category_container, categoryFragment);
        // Allowing state loss lets the commit go through even after the host has saved its state,
        // but the change is then lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        return root;
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        // no arguments
    }

    @Override
    protected void saveState(Bundle outState) {
        // no state
    }

    @Override
    protected void restoreState(Bundle inState) {
        // no state
    }

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    public void sendStat() {
        Map<String, Object> params = new HashMap<>();
        // The index is fixed at 0, so every Commons array is read at the same first slot, and
        // those arrays must stay aligned by index.
        int selectedCategory = 0;
        String selectedSection = Commons.HARD_CODED_DOMAINS[selectedCategory];
        params.put("source", selectedSection);
        String selectedUrl = Commons.HARD_CODED_URLS[selectedCategory];
        params.put("url", selectedUrl);
        String selectedGraphqlId = Commons.HARD_CODED_SERVER_IDS[selectedCategory];
        params.put("graphql_id", selectedGraphqlId);
        String selectedTitle = Commons.HARD_CODED_CATEGORY_NAMES[selectedCategory];
        params.put("title", selectedTitle);
        String rankingType = Commons.HARD_CODED_RANKING_TYPES[selectedCategory];
        params.put("ranking_type", rankingType);
        params.put("page_category", "homepage");
        // Event 13006 is sent with six parameters: source, url, graphql_id, title, ranking_type
        // and a fixed page_category of "homepage".
        StatsManager.handleStat(getActivity(), 13006, params);
    }

}
