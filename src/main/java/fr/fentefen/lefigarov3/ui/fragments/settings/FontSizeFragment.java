/*
 * Settings screen with one radio option per label in the article_more_font array, capped at the
 * number of FONT_SIZES rows. Each option is drawn at FONT_SIZES[i][0] and is checked when i is the
 * stored index. Tapping an option stores its index in the settings preferences, turns off
 * automatic font size, sends stat 111 with the label, and notifies observers of the article
 * content URI.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Article text size setting: one choice per size, each label shown at its own size. A choice is
 * stored like the article screen's font button does, and stops the size following the system.
 */
public class FontSizeFragment extends Fragment {

    public static FontSizeFragment newInstance() {
        return new FontSizeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font_size, container, false);
        view.findViewById(R.id.back).setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });

        String[] labels = getResources().getStringArray(R.array.article_more_font);
        // The shorter array bounds the loop; for example, 5 labels and 4 size rows give 4 options.
        int count = Math.min(labels.length, CommonsBase.FONT_SIZES.length);
        int current = UtilsBase.getFontSizeIndex(requireContext());
        RadioGroup options = view.findViewById(R.id.font_size_options);
        for (int i = 0; i < count; i++) {
            RadioButton option = new RadioButton(getContext());
            // Each option gets a unique id, which the RadioGroup uses to track the checked option.
            option.setId(View.generateViewId());
            option.setText(labels[i]);
            option.setTextSize(CommonsBase.FONT_SIZES[i][0]);
            // Options match the stored index by position, so an index at or beyond count leaves
            // nothing checked.
            option.setChecked(i == current);
            final int index = i;
            option.setOnClickListener(v -> saveFontSize(index, labels[index]));
            options.addView(option);
        }
        return view;
    }

    private void saveFontSize(int index, String label) {
        if (getActivity() == null) return;
        // commit writes synchronously, so the new values are stored before the change notification
        // below.
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                .putInt("com.lefigaro.recipe.settings.new_size", index)
                .putBoolean("com.lefigaro.recipe.settings.auto_font_size", false)
                .commit();
        Map<String, Object> params = new HashMap<>();
        params.put("value", label);
        params.put("location", "settings");
        StatsManager.handleStat(getActivity(), 111, params);
        // Notifies observers of the article content URI; no row is changed here, only the
        // notification is sent.
        getActivity().getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
    }
}
