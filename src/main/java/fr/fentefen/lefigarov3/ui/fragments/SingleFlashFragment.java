package fr.fentefen.lefigarov3.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds one flash (breaking news) article into a flash row of a card.
 */
public class SingleFlashFragment {

    /**
     * Sets the row title; a tap opens the flash as an article of categoryId.
     */
    public static void proceedWithFlashArticle(Activity activity, View view, ArticleBase flash, long categoryId) {
        ((TextView) view.findViewById(R.id.title)).setText(flash.getTitle());
        view.findViewById(R.id.clickable).setOnClickListener(v -> {
            if (activity.getApplication() instanceof LeFenbelixApplicationInterface) {
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("category_id", categoryId);
                extraData.put("article_id", flash.getId());
                extraData.put("article_from", 0);
                ((LeFenbelixApplicationInterface) activity.getApplication()).openActivity(activity, 4, extraData);
            }
        });
    }
}
