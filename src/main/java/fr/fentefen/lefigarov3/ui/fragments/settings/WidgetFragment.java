/*
 * Builds the settings screen where the user picks the category shown by the home-screen widget,
 * and reacts when that choice changes. onCreateView lists the fixed extra widget categories
 * followed by the menu categories from the database, one row each, and gives each row's clickable
 * layout the category id as its view id. Clicks match a row by that id and move the single
 * selected checkbox. When the view is destroyed, the choice is saved to shared preferences. If it
 * differs from the value read at creation, the widget update is set up again, section work is
 * scheduled, a local broadcast is sent and a stat is reported.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetFragment extends Fragment implements View.OnClickListener{
	/**
	 * One entry per row, in the same order as the category list: index 0 is the clickable row
	 * layout (its id replaced by the category id), index 1 is its checkbox.
	 */
	private View[][] mViews;
	/**
	 * Selected category id; it starts as the stored value and is replaced on each click on a known
	 * row.
	 */
	private int mCurrentCategory;
	/**
	 * Stored category at view creation, compared with mCurrentCategory on teardown to decide
	 * whether the update, broadcast and stat steps run.
	 */
	private int mOriginalCategory;
	
	public WidgetFragment(){
		
	}
	
	public static WidgetFragment newInstance(){
		WidgetFragment fragment = new WidgetFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_widget, container, false);
		mOriginalCategory = UtilsBase.getWidgetCategory(getActivity());
		List<Category> categories = new ArrayList<>();
		
		// The fixed extra categories are added first, so they head the list above the menu
		// categories.
		for (int i = 0; i < ArticleHpCommons.WIDGET_ADDITIONAL_CATEGORIES.size(); i++) {
			Category category = new Category();
			category.setId(ArticleHpCommons.WIDGET_ADDITIONAL_CATEGORIES.get(i).getCategoryId());
			category.setName(ArticleHpCommons.WIDGET_ADDITIONAL_CATEGORIES.get(i).getName());

			categories.add(category);
		}

		categories.addAll(ArticleDirectDatabase.getMenuGraphQLCategories(getActivity()));

		int currentCategory = mOriginalCategory;

		mCurrentCategory = currentCategory;

		LayoutInflater layoutInflater = inflater;
		ViewGroup categoryLayout = view.findViewById(R.id.category_layout);
		//Remove all previous views in case of redraw
		categoryLayout.removeAllViews();
		// Sized to the category count; viewsIndex advances in step with i, so row i of mViews
		// matches category i.
		mViews = new View[categories.size()][2];
		int viewsIndex = 0;
		for (int i = 0 ; i < categories.size() ; ++i){
			Category category = categories.get(i);
			View rowLayout = layoutInflater.inflate(R.layout.view_widget_category_item, null);
			mViews[viewsIndex][0] = rowLayout.findViewById(R.id.layout);
			mViews[viewsIndex][1] = rowLayout.findViewById(R.id.checkbox);
			viewsIndex++;
			TextView title = rowLayout.findViewById(R.id.text);
			title.setText(category.getName());
			rowLayout.findViewById(R.id.layout).setOnClickListener(this);
			// Replacing the row id with the category id is what lets onClick and
			// handleCategoryChosen find rows by view id; two categories sharing an id would both
			// show as selected.
			rowLayout.findViewById(R.id.layout).setId((int)category.getId());
			//Hide the separator of the last row
			if (i == categories.size() - 1){
				rowLayout.findViewById(R.id.separator).setVisibility(View.GONE);
			}
			
			categoryLayout.addView(rowLayout);
		}
		
		view.findViewById(R.id.back).setOnClickListener(view1 -> {
			// Back is delegated to the host activity, which leads to onDestroyView and the save
			// below.
			getActivity().onBackPressed();
		});
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has filled mViews, so the checkboxes first reflect the stored
		// category.
		handleCategoryChosen();
	}
	
	private void handleCategoryChosen(){
		//Mark only the checkbox of the current category as selected
		for (int i = 0 ; i < mViews.length ; i++){
			// Example: stored category 12 and rows with ids 3, 12 and 7 leave only the second
			// checkbox selected.
			if (mViews[i][0].getId() == mCurrentCategory){
				mViews[i][1].setSelected(true);
			}
			else{
				mViews[i][1].setSelected(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
		
		// Only a click whose view id belongs to a row changes the selection, and the scan stops at
		// the first match.
		for (int i = 0 ; i < mViews.length ; i++){
			if (mViews[i][0].getId() == v.getId()){
				mCurrentCategory = v.getId();
				handleCategoryChosen();
				break;
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		//Save the current category
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("com.lefigaro.recipe.settings.notifications.widget_category", mCurrentCategory);
		// commit writes synchronously, so the value is stored before the steps below run.
		editor.commit();
		if (mOriginalCategory != mCurrentCategory){
			if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface){
				((LeFenbelixApplicationInterface)getActivity().getApplication()).
						setupWidgetUpdate();
			}
			// Schedules section work for the newly chosen category id, with the other two
			// arguments null.
			GraphQLSectionWorker.Companion.scheduleWork(mCurrentCategory, null, null);
			
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			Intent intent = new Intent();
			// Only receivers registered with this LocalBroadcastManager for this exact action
			// string get the change.
			intent.setAction("widget.category.changed");
			localBroadcastManager.sendBroadcast(intent);
		}
		//If the value is different from the original one, send the stat
		try{
			// The title comes from the first row whose id equals the chosen category; it stays
			// empty if no row matches.
			if (getView() != null && mOriginalCategory != mCurrentCategory){
				String title = "";
				for (int i = 0 ; i < mViews.length ; ++i){
					if (mViews[i][0].getId() == mCurrentCategory){
						title = ((TextView)mViews[i][0].findViewById(R.id.text)).getText().toString();
						break;
					}
				}
				Map<String, Object> map = new HashMap<>();
				map.put("value", title);
				StatsManager.handleStat(getActivity(), 125, map);
			}
		}
		catch (Exception e){
			if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface){
				((LeFenbelixApplicationInterface)getActivity().getApplication()).handleException(e);
			}
		}
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reported each time the fragment starts, with no extra values.
		StatsManager.handleStat(getActivity(), 124, null);
	}
}
