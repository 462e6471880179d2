/*
 * Starts GazetteActivity for one story, passing its url, title and the isComingFromApp flag as
 * extras; the receiving activity has to read them under the same keys.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.ui.activities.GazetteActivity;

/**
 * Starts the story (gazette) screen.
 */
public class GazetteActivityHelper {

    public static void openGazetteActivity(Context context, String url, String title, boolean isComingFromApp) {
        Intent intent = new Intent(context, GazetteActivity.class);
        intent.putExtra("gazette_url", url);
        intent.putExtra("gazette_title", title);
        intent.putExtra("is_coming_from_app", isComingFromApp);
        context.startActivity(intent);
    }
}
