/*
 * Lists the homepage items for one category through HPFragment and adds a single view type, 51.
 * For non-premium users on the main homepage, that type becomes a subscribe item at the top of a
 * non-empty list. Its button logs a stat and opens the premium subscription screen with the
 * category's url.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.ActivityHelper;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment representing a list of articles.
 */
public class SectionsGraphQLFragment extends HPFragment {

	/** Create a new instance of the fragment **/
	public static SectionsGraphQLFragment newInstance(long id, boolean sticky) {
		SectionsGraphQLFragment fragment = new SectionsGraphQLFragment();
		Bundle args = new Bundle();
		args.putLong("category_id", id);
		args.putBoolean("visible", sticky);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void handleMainLoaderItems() {
		// Applies only to MAIN_HP, for non-premium users and when items exist, and prepends one
		// SUBSCRIBE_CUISINE item at index 0 on each call.
		if (!UtilsBase.isPremium() && mCategoryId == GraphQLCategories.MAIN_HP && mItems.size() > 0)
			mItems.add(0, new HPItem(HPItemType.SUBSCRIBE_CUISINE, null, null, null, null, null, null, null));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ITEMS_AFTER_NO_SEPARATOR.add(HPItemType.FIRST);
	}

	@Override
	protected void bindView(View view, int type, HPItem item, int direction) {}

	@Override
	protected void fillView(View view, int type) {
		// Wires the subscribe button only for type 51. The click works only while the fragment is
		// attached to an activity whose application implements LeFenbelixApplicationInterface, and
		// it passes a null url if the category lookup fails.
		if (type == 51) {
			view.findViewById(R.id.hp_subscribe_cuisine_subscribe).setOnClickListener(v -> {
				if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
					Map<String, Object> params = new HashMap<>();
					StatsManager.handleStat(getActivity(), 14006, params);
					Category c = ArticleUtils.getGraphQLCategory(getActivity(), mCategoryId);
					ActivityHelper.openPremiumSubscribeActivity(getActivity(), 10, null, c != null ? c.getUrl() : null);
				}
			});
		}
	}

	@Override
	protected int getViewId(int type) {
		// Type 51 is the only type with a layout here; every other type returns -1.
		switch (type) {
			case 51:
				return R.layout.graphql_hp_subscribe_cuisine;
			default:
				return -1;
		}
	}
}
