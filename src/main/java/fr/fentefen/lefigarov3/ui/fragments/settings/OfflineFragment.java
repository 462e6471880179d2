/*
 * Lets the user choose categories for offline download and starts that download. onCreateView
 * builds one selectable row per category, additional offline categories first and then the menu
 * categories from ArticleDirectDatabase, all initially selected, and shows when the last download
 * ran. onClick toggles one row or all of them, with handleDownloadAllLayout keeping the master
 * checkbox icon and the download button in step, and the download button schedules
 * GraphQLDownloadAllWorker for the selected category ids. Each row's layout view carries its
 * category id as its view id, which is how clicks and the download find their categories.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLDownloadAllWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineFragment extends Fragment implements View.OnClickListener {

  //************************************************************************************************
  //	PRIVATE FIELDS
  //************************************************************************************************

  private boolean isAllSelected = true;
  /**
   * Row layout views in display order, each with a checkbox child; isAllSelected starts true to
   * match every row starting selected.
   */
  private View[] mViews;

  //************************************************************************************************
  //	PRIVATE METHODS
  //************************************************************************************************

  private void handleDownloadAllLayout() {
    if (getView() != null) {
      isAllSelected = true;
      boolean isAtLeastOneSelected = false;

      // Scanning stops once both a selected and an unselected row are found, since the result is
      // then mixed; with no rows isAllSelected stays true and nothing is selected, so the icon
      // shows on while the button is disabled.
      for (View v : mViews) {
        if (v.findViewById(R.id.checkbox).isSelected()) {
          isAtLeastOneSelected = true;
        } else {
          isAllSelected = false;
        }

        if (isAtLeastOneSelected && !isAllSelected) break;
      }

      // Three icon states: every row selected, some selected, none selected.
      if (isAllSelected) {
        ((ImageView) getView().findViewById(R.id.download_all_checkbox)).setImageResource(
            R.drawable.download_checkbox_on);
      } else if (isAtLeastOneSelected) {
        ((ImageView) getView().findViewById(R.id.download_all_checkbox)).setImageResource(
            R.drawable.download_checkbox_middle);
      } else {
        ((ImageView) getView().findViewById(R.id.download_all_checkbox)).setImageResource(
            R.drawable.download_checkbox_off);
      }

      // The download button is usable only while at least one row is selected.
      if (isAtLeastOneSelected) {
        getView().findViewById(R.id.download_all_button).setEnabled(true);
        getView().findViewById(R.id.download_all_button_layout).setAlpha(1.0f);
      } else {
        getView().findViewById(R.id.download_all_button).setEnabled(false);
        getView().findViewById(R.id.download_all_button_layout).setAlpha(0.5f);
      }
    }
  }

  //************************************************************************************************
  //	OVERRIDE METHODS
  //************************************************************************************************

  @Override public void onClick(View v) {
    if (v.getId() == R.id.download_all_layout) {
        // With a mixed selection the last recompute left isAllSelected false, so this click
        // selects every row; a second click clears them all.
        isAllSelected = !isAllSelected;
        for (View view : mViews) {
          view.findViewById(R.id.checkbox).setSelected(isAllSelected);
        }
        handleDownloadAllLayout();

    } else if (v.getId() == R.id.download_all_button) {
        StringBuilder stringBuilderPath = new StringBuilder();
        List<Long> categoriesIds = new ArrayList<>();

        // Collects selected rows in display order: rows with ids 12 and 34 give the path "12_34"
        // for stat 127 and the list [12, 34] for the worker.
        for (View view : mViews) {
          if (view.findViewById(R.id.checkbox).isSelected()) {
            categoriesIds.add(new Long(view.getId()));

            if (stringBuilderPath.length() > 0) stringBuilderPath.append("_");
            stringBuilderPath.append(view.getId());
          }
        }

        Map<String, Object> statsMap = new HashMap<>();
        statsMap.put("value", stringBuilderPath.toString());
        StatsManager.handleStat(getActivity(), 127, statsMap);

        GraphQLDownloadAllWorker.Companion.scheduleWork(categoriesIds);

        // The time is stored so the next opening of this screen shows it.
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                .putLong("com.lefigaro.recipe.settings.download_all_time",
                        System.currentTimeMillis())
                .apply();

        // The screen closes right after scheduling.
        getActivity().onBackPressed();

    } else {
        // Any other click comes from a category row; its view id is matched against the rows and
        // the first match is toggled.
        for (View view : mViews) {
          if (view.getId() == v.getId()) {
            view.findViewById(R.id.checkbox).setSelected(!view.findViewById(R.id.checkbox).isSelected());
            handleDownloadAllLayout();
            break;
          }
        }
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_offline, container, false);

    /*
    Additional offline categories first, then the menu categories
     */
    List<Category> categoriesList = new ArrayList<>();
    Category category;

    // Additional categories become Category objects holding only an id and a name.
    for (int i = 0; i < ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.size(); i++) {
      category = new Category();
      category.setId(ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.get(i).getCategoryId());
      category.setName(ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.get(i).getName());
      categoriesList.add(category);
    }

    categoriesList.addAll(ArticleDirectDatabase.getMenuGraphQLCategories(getActivity()));

    ViewGroup categoriesLayouts = (ViewGroup) view.findViewById(R.id.category_layout);
    categoriesLayouts.removeAllViews();

    View view1;
    mViews = new View[categoriesList.size()];
    for (int i = 0; i < categoriesList.size(); i++) {
      category = categoriesList.get(i);
      view1 = inflater.inflate(R.layout.view_offline_category_item, null);
      // The layout child is kept as the row; its id is replaced with the category id below.
      mViews[i] = view1.findViewById(R.id.layout);
      ((TextView) view1.findViewById(R.id.text)).setText(category.getName());
      view1.findViewById(R.id.layout).setOnClickListener(this);
      // The item view id carries the category id
      view1.findViewById(R.id.layout).setId((int) category.getId());
      // Every row starts selected.
      view1.findViewById(R.id.checkbox).setSelected(true);
      categoriesLayouts.addView(view1);
    }

    /*
    Show last download all time
     */
    long lastDownloadAllTime =
            getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                    .getLong("com.lefigaro.recipe.settings.download_all_time", 0);

    // The default of 0 means no download was ever started, so the line is hidden.
    if (lastDownloadAllTime > 0) {
        view.findViewById(R.id.download_last_info).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.download_last_info)).setText(getString(R.string.settings_offline_last_download,
                CommonsBase.DOWNLOAD_ALL_FORMAT.format(new Date(lastDownloadAllTime)).toLowerCase()));
    } else {
        view.findViewById(R.id.download_last_info).setVisibility(View.GONE);
    }

    view.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());
    view.findViewById(R.id.download_all_button).setOnClickListener(this);
    view.findViewById(R.id.download_all_layout).setOnClickListener(this);

    return view;
  }

  @Override public void onStart() {
    super.onStart();
    // Stat 126 is sent on every start.
    StatsManager.handleStat(getActivity(), 126, null);
  }

  //************************************************************************************************
  //	STATIC METHODS
  //************************************************************************************************

  public static OfflineFragment newInstance() {
    return new OfflineFragment();
  }
}
