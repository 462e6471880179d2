/*
 * Hosts one child HPFragment for a category and frames it with a title bar, a back button and, for
 * some categories, a "ma une" toggle. The category id, label, url and ranking type come from the
 * arguments. onCreateView turns them into the title, the stats parameters and, for ids that are
 * not special, a loaded Category. onActivityCreated runs after onCreateView, so makeDownload can
 * then choose a background worker from that Category. onStart sends the page stat, and each press
 * of the toggle writes the category row, shows a snackbar, logs stats, broadcasts the change and
 * schedules the ma une worker.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLMaUneWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLTagWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLTopicWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.HpFragmentContainer;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment acting as a container for a {@link HPFragment}.
 *
 * <p>It displays a back button, and a ma une button if
 * the category is of this type.
 */
public class SectionContainerFragment extends BaseFragment implements View.OnClickListener, HpFragmentContainer {

	/**
	 * Holds either one of the special GraphQLCategories ids (UNCATEGORIZED, SEARCH_TAG, TOPIC,
	 * DAILY_NEWS) or a stored category's id, which is also matched against "_id" when the toggle
	 * updates the row.
	 */
	private long mCategoryId;
	private String mLabel;
	private String mUrl;
	private String mTypeRanking;
	private String mSubCategoryName;
	/**
	 * Top margin of the pop-up when the app bar is fully expanded; set only when the pop-up is
	 * shown, then used as the base in the offset listener.
	 */
	private int mOriginalPopUpMargin = 0;
	/**
	 * Set only in onCreateView for non-special ids, and stays null if the lookup finds nothing;
	 * makeDownload then schedules nothing for such an id.
	 */
	private Category mCategory;

	/**
	 * Built in onCreateView and sent in onStart, so every later onStart resends the same map.
	 */
	private Map<String, Object> mStatParams = new HashMap<>();

	/** Create a new instance of the fragment **/
	public static SectionContainerFragment newInstance(long categoryId, String label, String url, String typeRanking) {
		// These keys must match the ones read in populateArguments and written in saveState.
		SectionContainerFragment fragment = new SectionContainerFragment();
		Bundle args = new Bundle();
		args.putLong("category_id", categoryId);
		args.putString("label", label);
		args.putString("url", url);
		args.putString("type_ranking", typeRanking);
		fragment.setArguments(args);
		return fragment;
	}

	private void showSnackMessage(String message) {
		if (getView() != null)
			UtilsBase.showNewSnack(getActivity(), getView().findViewById(R.id.nested_container), -1, 0, message);
	}

	@Override
	public void itemsRefreshed() {
		// Fills a missing title for a url-only section once the refreshed items have put a name
		// for mUrl into sSectionsNames; an existing label is never replaced.
		if (getView() != null && TextUtils.isEmpty(mLabel) && !TextUtils.isEmpty(mUrl) && ArticleCommons.sSectionsNames.get(mUrl) != null) {
			mLabel = ArticleCommons.sSectionsNames.get(mUrl);
            ((TextView)getView().findViewById(R.id.category_title)).setText(mLabel);
		}
	}

	@Override
	public void makeDownload() {
		// Special ids pick a worker directly: UNCATEGORIZED uses the url, SEARCH_TAG uses the
		// label as the tag, and TOPIC uses the url. Any other id relies on mCategory's own url and
		// ranking type, choosing the topic or section worker from isTopic().
		if (mCategoryId == GraphQLCategories.UNCATEGORIZED)
			GraphQLSectionWorker.Companion.scheduleWork(GraphQLCategories.UNCATEGORIZED, mUrl, mTypeRanking);
        else
            if (mCategoryId == GraphQLCategories.SEARCH_TAG) {
                GraphQLTagWorker.Companion.scheduleWork(mLabel, 0, GraphQLCategories.SEARCH_TAG);
            }
            else
                if (mCategoryId == GraphQLCategories.TOPIC) {
                    GraphQLTopicWorker.Companion.scheduleWork(mCategoryId,mUrl, mTypeRanking);
                }
                else
                    if (mCategory != null) {
                        if (mCategory.isTopic())
                            GraphQLTopicWorker.Companion.scheduleWork(mCategoryId, mCategory.getUrl(), mCategory.getRankingType());
                        else
                            GraphQLSectionWorker.Companion.scheduleWork(mCategoryId, mCategory.getUrl(),mCategory.getRankingType());
                    }
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already resolved mCategory at this point, which makeDownload needs for
		// regular categories.
		makeDownload();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.hp_back) {
			// Pops back normally when the main activity is in the stack or the application lacks
			// the interface; otherwise asks the application to open activity 2 in place of the
			// missing one.
			if (CommonsBase.isMainActivityInStack || !(getActivity().getApplication() instanceof LeFenbelixApplicationInterface))
				getActivity().onBackPressed();
			else
				((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 2, null);
		} else if (id == R.id.hp_ma_une_add) {
			// Update the DB
			v.setSelected(!v.isSelected());
			// The toggled state, not the old one, is stored in "chosen".
			ContentValues cv = new ContentValues();
			cv.put("chosen", v.isSelected());
			// The current time serves as user_position, so each toggle gives this row a larger
			// value than any earlier toggle.
			cv.put("user_position", System.currentTimeMillis());
			getActivity().getContentResolver().update(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), cv, "_id = ?", new String[]{String.valueOf(mCategoryId)});

			// Show the snack bar
			int index = 0;
			// Index 0 picks the "added" body from CATEGORY_POP_UP_BODY and index 1 the "removed"
			// body.
			if (!v.isSelected()) {
				index = 1;
			}
			showSnackMessage(getString(CommonsBase.CATEGORY_POP_UP_BODY[index], mSubCategoryName));

			// Log the stats
			String value = (v.isSelected() ? "Ajout" : "Suppression") + "_" + mSubCategoryName;
			Map<String, Object> params = new HashMap<>();
			params.put("value", value);
			StatsManager.handleStat(getActivity(), 13010, params);
			// The second stat (20014) is logged only when the category is added.
			if (v.isSelected()) {
				params = new HashMap<>();
				params.put("page_name", mSubCategoryName);
				params.put("page_category", "homepage");
				StatsManager.handleStat(getActivity(), 20014, params);
			}

			// Lets local listeners react to the changed selection before the ma une worker is
			// scheduled.
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
			Intent intent = new Intent();
			intent.setAction("ma_une.category.changed");
			bm.sendBroadcast(intent);

			GraphQLMaUneWorker.Companion.scheduleWork();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_section_container, container, false);
		// These are defaults; the later puts overwrite url, ranking_type and title with values
		// from the arguments or the Category.
		mStatParams.put("source", "");
		mStatParams.put("ranking_type", "");
		mStatParams.put("page_category", "homepage");
		mStatParams.put("is_topic", false);
		mStatParams.put("url", mUrl);
		mStatParams.put("ranking_type", mTypeRanking);
		mStatParams.put("title", mLabel);
		// Special ids have no stored Category, so the title comes from the label and the ma une
		// toggle is hidden.
		if (mCategoryId == GraphQLCategories.UNCATEGORIZED || mCategoryId == GraphQLCategories.SEARCH_TAG || mCategoryId == GraphQLCategories.TOPIC || mCategoryId == GraphQLCategories.DAILY_NEWS) {
			// DAILY_NEWS takes its label from a string resource. The other special ids delete
			// their cached section rows here, before makeDownload in onActivityCreated schedules a
			// fresh download.
			if (mCategoryId == GraphQLCategories.DAILY_NEWS)
				mLabel = getResources().getString(R.string.settings_notifications_option_daily);
			else
				getActivity().getContentResolver().delete(ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), "category_id = ?", new String[]{String.valueOf(mCategoryId)});
			if (mCategoryId == GraphQLCategories.TOPIC)
				mStatParams.put("is_topic", true);
			v.findViewById(R.id.hp_ma_une_add).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.category_title)).setText(mLabel);
			mSubCategoryName = mLabel;
			mStatParams.put("title", mLabel);
			mStatParams.put("remote_id", mLabel);
		}
		else {
			mCategory = ArticleUtils.getGraphQLCategory(getActivity(), mCategoryId);
			if (mCategory != null) {
				((TextView)v.findViewById(R.id.category_title)).setText(mCategory.getName());
				mSubCategoryName = mCategory.getName();
				mStatParams.put("title", mSubCategoryName);
				mStatParams.put("url", mCategory.getUrl());
				mStatParams.put("graphql_id", mCategory.getServerId());
				mStatParams.put("ranking_type", mCategory.getRankingType());
				if (mCategory.isTopic())
					mStatParams.put("is_topic", true);
				// The toggle stays visible only for a ma une category when the feature is enabled
				// and not hidden by configuration; its selected state mirrors isChosen().
				if (mCategory.isMaUne() && ArticleHpCommons.HAS_MA_UNE && !CommonsBase.sConfiguration.isHideMaUne()) {
					v.findViewById(R.id.hp_ma_une_add).setSelected(mCategory.isChosen());
					SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
					// The pop-up appears only if it was never shown before and no ma une category
					// is chosen yet. The flag is saved right after, so it shows at most once.
					if (!prefs.getBoolean("com.lefigaro.recipe.settings.ma_une_pop_up_shown", false) && !ArticleDirectDatabase.isThereAnyMauUneCategory(getActivity())) {
						v.findViewById(R.id.ma_une_pop_up_layout).setVisibility(View.VISIBLE);
						((TextView)v.findViewById(R.id.pop_up_text)).setText(R.string.section_pop_up_add_ma_une);
						mOriginalPopUpMargin = getResources().getDimensionPixelSize(R.dimen.activity_double_and_half_margin);
						((AppBarLayout) v.findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
							if (getView() != null)
								if (verticalOffset < 0)
									getView().findViewById(R.id.ma_une_pop_up_layout).setVisibility(View.GONE);
								else {
									((ViewGroup.MarginLayoutParams) getView().findViewById(R.id.ma_une_pop_up_layout).getLayoutParams()).topMargin = mOriginalPopUpMargin + verticalOffset;
									// Assigning topMargin directly does not trigger a layout pass,
									// so one is requested.
									getView().findViewById(R.id.ma_une_pop_up_layout).requestLayout();
								}
						});
						getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit().putBoolean("com.lefigaro.recipe.settings.ma_une_pop_up_shown", true).apply();
					}
				} else
					v.findViewById(R.id.hp_ma_une_add).setVisibility(View.GONE);
			}
		}

		v.findViewById(R.id.hp_back).setOnClickListener(this);
		v.findViewById(R.id.hp_ma_une_add).setOnClickListener(this);

		// The application must implement HPFragmentInterface, or this cast throws
		// ClassCastException.
		HPFragment f = ((HPFragment.HPFragmentInterface) getActivity().getApplication()).getHPFragment(mCategoryId, true);
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.category_container, f);

		// Allows the commit even after the state has been saved, accepting that the transaction
		// may be lost on restore.
		t.commitAllowingStateLoss();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// PREMIUM overrides the title on every start, after onCreateView has set it.
		if (mCategoryId == GraphQLCategories.PREMIUM)
			mStatParams.put("title", "Abonnes_Premium");
		// Runs on each onStart, so returning to the screen logs the page again.
		StatsManager.handleStat(getActivity(), 13006, mStatParams);
	}

	@Override
	protected void populateArguments(Bundle args) {
		mCategoryId = args.getLong("category_id");
		mLabel = args.getString("label");
		mUrl = args.getString("url");
		mTypeRanking = args.getString("type_ranking");
	}

	@Override
	protected void saveState(Bundle outState) {
		outState.putLong("category_id", mCategoryId);
		outState.putString("label", mLabel);
		outState.putString("url", mUrl);
		outState.putString("type_ranking", mTypeRanking);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// saveState writes the same keys, so restoring reuses argument parsing. The saved label
		// may be the resolved or daily-news label, not the original argument.
		populateArguments(savedInstanceState);
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public String getSearchTag() {
		return mLabel;
	}
}
