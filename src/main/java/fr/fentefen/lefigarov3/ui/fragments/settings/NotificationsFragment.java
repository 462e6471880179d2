/*
 * Shows and edits notification settings: four switches backed by the
 * "com.lefigaro.recipe.settings" preferences, a list of followed chefs and a list of hot tags,
 * each row toggled by a custom checkbox. onCreateView reads the stored values and builds the rows,
 * and the switch and click listeners write preferences, push subscriptions and stats as the user
 * acts. Row checkbox changes live only in the views until onDestroyView, which compares each row
 * with its starting state and then unsubscribes chefs or updates tag subscriptions. While the main
 * switch is off, makeAlpha dims the options and shows an enable-push prompt over them.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationsFragment extends Fragment
    implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

  //************************************************************************************************
  //	CONSTANTS
  //************************************************************************************************

  private static final String SELECTED_TAG = "Selected";

  //************************************************************************************************
  //	PRIVATE FIELDS
  //************************************************************************************************

  private Map<String, View> mChefViews = new HashMap<>();
  /**
   * Rows keyed by tag topic name; like mChefViews, it is refilled in onCreateView and read back in
   * onDestroyView.
   */
  private Map<String, View> mTagsViews = new HashMap<>();

  //************************************************************************************************
  //	OVERRIDE METHODS
  //************************************************************************************************

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so getView() is set; passing true applies the dimming for the
    // restored switch state without writing it back or fetching a token.
    handleNotificationSwitch(true);
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    Map<String, Object> statsMap;

    // Each case stores the new value, and every case sends stat 14 with the option's label and the
    // new state.
    switch (buttonView.getId()) {
      case R.id.settings_notifications_enable_switch:
        // This writes false synchronously, but handleNotificationSwitch below reads the switch and
        // stores its current state with apply, so that later value is what the preference ends up
        // holding.
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("com.lefigaro.recipe.settings.notifications", false)
            .commit();
        // Passing false also refreshes the dimming and calls OtherDownloadService.getFcmToken.
        handleNotificationSwitch(false);

        statsMap = new HashMap<>();
        statsMap.put("value", getString(R.string.settings_notifications_option_enable_text));
        statsMap.put("is_subsribe", isChecked);
        StatsManager.handleStat(getActivity(), 14, statsMap);
        break;

      case R.id.settings_notifications_option_vibration_switch:
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("com.lefigaro.recipe.settings.notifications.vibration", isChecked)
            .apply();

        statsMap = new HashMap<>();
        statsMap.put("value", getString(R.string.settings_notifications_option_vibration_text));
        statsMap.put("is_subsribe", isChecked);
        StatsManager.handleStat(getActivity(), 14, statsMap);
        break;
      case R.id.settings_notifications_option_sound_switch:
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("com.lefigaro.recipe.settings.notifications.sound", isChecked)
                .apply();

        statsMap = new HashMap<>();
        statsMap.put("value", getString(R.string.settings_notifications_option_sound_text));
        statsMap.put("is_subsribe", isChecked);
        StatsManager.handleStat(getActivity(), 14, statsMap);
        break;
      case R.id.settings_notifications_periodical_news_switch:
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("com.lefigaro.recipe.settings.notifications.news", isChecked)
                .apply();
        // The daily recipe push topic is passed the new switch state.
        BaseDownloadService.subscribePush(getActivity(), "graphql_cuisine_daily_recipe", isChecked);

        statsMap = new HashMap<>();
        statsMap.put("value", getString(R.string.settings_notifications_periodical_recipes_header));
        statsMap.put("is_subsribe", isChecked);
        StatsManager.handleStat(getActivity(), 14, statsMap);
        break;
    }
  }

  @Override public void onClick(View v) {
    Map<String, Object> statsMap;

    switch (v.getId()) {
      case R.id.enable_push_button:
          // Sends stat 40, then stores true with commit before the switch is checked.
          StatsManager.handleStat(requireActivity(), 40, null);
          getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                  .edit()
                  .putBoolean("com.lefigaro.recipe.settings.notifications", true)
                  .commit();
        ((android.widget.Switch) getView().findViewById(R.id.settings_notifications_enable_switch)).setChecked(
            true);

        // Checking the switch above fires onCheckedChanged only if it was off, which re-runs
        // handleNotificationSwitch and sends its own stat 14 besides this one.
        statsMap = new HashMap<>();
        statsMap.put("value", getString(R.string.settings_notifications_option_enable_text));
        statsMap.put("is_subsribe", true);
        StatsManager.handleStat(getActivity(), 14, statsMap);
        break;
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_notifications, container, false);
    // Each switch defaults to on when its key was never stored; values are set before the
    // listeners are attached, so restoring them triggers no writes or stats.
    SharedPreferences preferences =
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_enable_switch)).setChecked(
        preferences.getBoolean("com.lefigaro.recipe.settings.notifications", true));
    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_option_vibration_switch)).setChecked(
        preferences.getBoolean("com.lefigaro.recipe.settings.notifications.vibration", true));
    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_option_sound_switch)).setChecked(
            preferences.getBoolean("com.lefigaro.recipe.settings.notifications.sound", true));
    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_periodical_news_switch)).setChecked(
            preferences.getBoolean("com.lefigaro.recipe.settings.notifications.news", true));

    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_enable_switch)).setOnCheckedChangeListener(
        this);
    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_option_vibration_switch)).setOnCheckedChangeListener(
        this);
    ((android.widget.Switch) view.findViewById(R.id.settings_notifications_option_sound_switch)).setOnCheckedChangeListener(
            this);
      ((android.widget.Switch) view.findViewById(R.id.settings_notifications_periodical_news_switch)).setOnCheckedChangeListener(
              this);

    view.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());
    view.findViewById(R.id.enable_push_button).setOnClickListener(this);

    // Each entry is one followed chef: the key is appended to CommonsBase.GCM_PREFIX_CHEFS as the
    // push topic in onDestroyView, and the string value is the shown name.
    preferences = getActivity().getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE);
    if (preferences.getAll() != null && preferences.getAll().size() > 0) {
      ViewGroup chefItemsGroup = (ViewGroup) view.findViewById(R.id.chef_items);
      chefItemsGroup.removeAllViews();
      mChefViews.clear();

      View itemView;
      boolean isFirst = true;
      for (String key : preferences.getAll().keySet()) {
        itemView = inflater.inflate(R.layout.view_notification_item, null);

        // Chef rows always start selected; unchecking one marks it for unsubscription when the
        // view is destroyed.
        handleMyCheckbox(itemView.findViewById(R.id.checkbox_background), true);

        ((TextView) itemView.findViewById(R.id.title)).
            setText(preferences.getString(key, ""));

        // The lambda captures this row's key, and handleClickCheckbox looks the row up again in
        // mChefViews to toggle it.
        itemView.findViewById(R.id.layout)
            .setOnClickListener(v -> handleClickCheckbox(key, mChefViews));

        // Only the first row hides its separator, so separators appear only between rows.
        if (isFirst) {
          itemView.findViewById(R.id.separator).setVisibility(View.GONE);
          isFirst = false;
        }

        mChefViews.put(key, itemView);
        chefItemsGroup.addView(itemView);
      }
    } else {
        // With no saved chefs the whole chef section is hidden and no rows are tracked.
        view.findViewById(R.id.chef_top_layout).setVisibility(View.GONE);
        mChefViews.clear();
    }

    preferences =
        getActivity().getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE);
    // groups holds topic names already seen in the tag families, selectedTagsMap the tags saved at
    // creation, and tagsMap, kept in insertion order, the rows to show: saved tags first, then
    // known ones.
    Map<String, String> groups = new HashMap<>();
    Map<String, String> selectedTagsMap = new HashMap<>();
    Map<String, String> tagsMap = new LinkedHashMap<>();

    if (preferences.getAll() != null && preferences.getAll().size() > 0) {
      for (String key : preferences.getAll().keySet()) {
        // The stored value is the shown name, falling back to the key.
        selectedTagsMap.put(key, preferences.getString(key, key));
        tagsMap.put(key, preferences.getString(key, key));
      }
    }

    // When ArticleCommons.sTagsFamily is null, only saved tags are listed.
    List<TagFamily> tagFamilies = ArticleCommons.sTagsFamily;
    if (tagFamilies != null) {
      int counter = 0;
      for (TagFamily tagFamily : tagFamilies) {
        if (tagFamily.getTags() != null) {
          for (Tag tag : tagFamily.getTags()) {
            // Tags with an empty name or topic, or a topic already seen, are skipped and do not
            // advance the counter.
            if (tag != null
                && !TextUtils.isEmpty(tag.getName())
                && !TextUtils.isEmpty(tag.getTopicName())
                && !groups.containsKey(tag.getTopicName())) {
              groups.put(tag.getTopicName(), tag.getName());

              // Only the first five known tags are offered besides the saved ones
              if (counter < 5 && !tagsMap.containsKey(tag.getTopicName())) {
                tagsMap.put(tag.getTopicName(), tag.getName());
              }

              // The counter advances for every new topic, saved or not: with topics A to F in
              // order and B saved, A, C, D and E are added, B is already present and F arrives at
              // count 5, so four rows join the saved one.
              counter++;
            }
          }
        }
      }
    }

    // With neither saved nor known tags, the tag section is hidden.
    if (tagsMap.size() > 0) {
      ViewGroup tagItemsGroup = (ViewGroup) view.findViewById(R.id.tags_items);
      tagItemsGroup.removeAllViews();
      mTagsViews.clear();

      View itemView;
      boolean isFirst = true;
      for (String key : tagsMap.keySet()) {
        itemView = inflater.inflate(R.layout.view_notification_item, null);

        handleMyCheckbox(itemView.findViewById(R.id.checkbox_background),
            selectedTagsMap.containsKey(key));
        // The marker keeps the starting state, since the selected flag itself changes as the user
        // clicks.
        if (selectedTagsMap.containsKey(key)) {
          itemView.findViewById(R.id.checkbox_background).setTag(SELECTED_TAG);
        } else {
          itemView.findViewById(R.id.checkbox_background).setTag(null);
        }

        ((TextView) itemView.findViewById(R.id.title)).
            setText(tagsMap.get(key));

        itemView.findViewById(R.id.layout)
            .setOnClickListener(v -> handleClickCheckbox(key, mTagsViews));

        if (isFirst) {
          itemView.findViewById(R.id.separator).setVisibility(View.GONE);
          isFirst = false;
        }

        mTagsViews.put(key, itemView);
        tagItemsGroup.addView(itemView);
      }
    } else {
        view.findViewById(R.id.tags_top_layout).setVisibility(View.GONE);
    }

    // When UtilsBase.hasOreo() is true, the sound and vibration switches are hidden.
    if (UtilsBase.hasOreo()) {
        view.findViewById(R.id.sound_vibration_layout).setVisibility(View.GONE);
    }

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Removals are gathered on one editor and committed once after the loop.
    SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE)
        .edit();
    Map<String, Object> statsMap;

    for (String key : mChefViews.keySet()) {
      // Chefs start selected, so an unselected row was unchecked by the user: subscribePush gets
      // false for its prefixed topic, the saved entry is removed and stat 22001 records the shown
      // name.
      if (!mChefViews.get(key).findViewById(R.id.checkbox_background).isSelected()) {
        BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_CHEFS + key, false);
        editor.remove(key);

        statsMap = new HashMap<>();
        statsMap.put("chef_name",
            ((TextView) mChefViews.get(key).findViewById(R.id.title)).getText().toString());
        statsMap.put("is_subsribe", false);
        statsMap.put("location", "parameters");
        StatsManager.handleStat(getActivity(), 22001, statsMap);
      }
    }
    editor.commit();

    for (String key : mTagsViews.keySet()) {
      // A tag is sent only when its selection differs from its starting marker, that is saved and
      // now unchecked, or unsaved and now checked; a row toggled twice sends nothing.
      if ((!mTagsViews.get(key).findViewById(R.id.checkbox_background).isSelected() && mTagsViews.get(key).findViewById(R.id.checkbox_background).getTag() != null) ||
              (mTagsViews.get(key).findViewById(R.id.checkbox_background).isSelected() && mTagsViews.get(key).findViewById(R.id.checkbox_background).getTag() == null)) {
        // The current selection is passed as the subscription state along with the shown title.
        OtherDownloadService.subscribeToHotTag(getActivity(), key,
                ((TextView) mTagsViews.get(key).findViewById(R.id.title)).getText().toString(),
                mTagsViews.get(key).findViewById(R.id.checkbox_background).isSelected());

        statsMap = new HashMap<>();
        statsMap.put("tag", key);
        statsMap.put("is_subsribe",
            mTagsViews.get(key).findViewById(R.id.checkbox_background).isSelected());
        StatsManager.handleStat(getActivity(), 9004, statsMap);
      }
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Stat 116 is sent on every start.
    StatsManager.handleStat(getActivity(), 116, null);
  }

  @Override public void onStop() {
    super.onStop();

    // The summary is read from the switches, so it needs the view.
    if (getView() != null) {
      StringBuilder valueBuilder = new StringBuilder();
      // Example: enable on, vibration off, sound on gives "<enable label>_Off_<sound label>_",
      // with a trailing underscore; the news switch is not part of it.
      valueBuilder.append(((android.widget.Switch) getView().findViewById(R.id.settings_notifications_enable_switch)).isChecked()
          ? getString(R.string.settings_notifications_option_enable)
          : "Off").append("_");
      valueBuilder.append(
          ((android.widget.Switch) getView().findViewById(R.id.settings_notifications_option_vibration_switch)).isChecked()
              ? getString(R.string.settings_notifications_option_vibration)
              : "Off").append("_");
      valueBuilder.append(
              ((android.widget.Switch) getView().findViewById(R.id.settings_notifications_option_sound_switch)).isChecked()
                      ? getString(R.string.settings_notifications_option_sound)
                      : "Off").append("_");

      Map<String, Object> statsMap = new HashMap<>();
      statsMap.put("value", valueBuilder.toString());

      StatsManager.handleStat(getActivity(), 117, statsMap);
    }
  }

  //************************************************************************************************
  //	PRIVATE METHODS
  //************************************************************************************************

  private void handleClickCheckbox(String key, Map<String, View> views) {
    // Keys with no row, or rows without a checkbox_background, are ignored.
    View view = views.get(key);
    if (view != null) {
      view = view.findViewById(R.id.checkbox_background);
      if (view != null) {
        handleMyCheckbox(view, !view.isSelected());
      }
    }
  }

  /**
   * Sets the selection on the box and on its mark and name children and swaps the name text; the
   * view must contain both children.
   */
  private void handleMyCheckbox(View view, boolean isSelected) {
    view.setSelected(isSelected);
    view.findViewById(R.id.mark).setSelected(isSelected);
    view.findViewById(R.id.name).setSelected(isSelected);

    ((TextView) view.findViewById(R.id.name)).setText(isSelected
        ? R.string.settings_notifications_selected
        : R.string.settings_notifications_not_selected);
  }

  private void handleNotificationSwitch(boolean isFromInitialization) {
    if (getView() != null) {
      // Reads the switch rather than preferences, so it reflects the state the user just set.
      boolean isEnabled =
          ((android.widget.Switch) getView().findViewById(R.id.settings_notifications_enable_switch)).isChecked();
      // makeAlpha's argument is true when notifications are off.
      makeAlpha(!isEnabled);

      if (!isFromInitialization) {
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("com.lefigaro.recipe.settings.notifications", isEnabled)
            .apply();
        // Only user changes store the value and request a token; initialization leaves both alone.
        OtherDownloadService.getFcmToken(getActivity());
      }
    }
  }

  private void makeAlpha(boolean isEnabled) {
    if (getView() != null) {
      // With true (notifications off) the options drop to half opacity and the prompt and
      // clickable_catcher are shown; false restores full opacity and hides them.
      getView().findViewById(R.id.notification_alpha_part).setAlpha(isEnabled ? 0.5f : 1.0f);
      getView().findViewById(R.id.enable_push_layout).setVisibility(isEnabled ? View.VISIBLE : View.GONE);
      getView().findViewById(R.id.clickable_catcher).setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }
  }

  //************************************************************************************************
  //	STATIC METHODS
  //************************************************************************************************

  public static NotificationsFragment newInstance() {
    return new NotificationsFragment();
  }
}
