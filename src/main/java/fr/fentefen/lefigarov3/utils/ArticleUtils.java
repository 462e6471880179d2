/*
 * Saves the shared newsletter list as JSON in private preferences and restores it, reads one
 * category row from the content provider, and formats recipe durations. loadNewsletters replaces
 * the in-memory list with whatever saveNewsletters last wrote, then schedules a background
 * download.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.work.DownloadNewslettersWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ArticleUtils extends UtilsBase {

    /**
     * Serialises CommonsBase.NEWSLETTERS with the shared Gson instance; apply() writes in the
     * background.
     */
    public static void saveNewsletters(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
            preferences.edit().putString("com.lefigaro.recipe.data.newsletters", CommonsLowerBase.sGson.toJson(CommonsBase.NEWSLETTERS)).apply();
        }
    }

    /**
     * Queries by _id and builds a Category from the first row. It returns null when the context is
     * null, no row matches or the query fails. A failure goes to the application's handler when
     * the application implements LeFenbelixApplicationInterface, and the cursor is closed in every
     * case.
     */
    public static Category getGraphQLCategory(Context context, long categoryId) {
        Category result = null;
        if (context != null) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), null, "_id = ?", new String[] { String.valueOf(categoryId) }, null);
                if (c != null && !c.isClosed() && c.moveToFirst()) {
                    result = Category.newInstance(c);
                }
            } catch (Exception ex) {
                if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface)
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    public static void loadNewsletters(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
            String newsletterJson = preferences.getString("com.lefigaro.recipe.data.newsletters", "");
            if (!TextUtils.isEmpty(newsletterJson)) {
                // Parsing into a raw ArrayList gives Gson's untyped values (maps for objects,
                // strings, doubles), not the element class that was saved.
                List items = CommonsLowerBase.sGson.fromJson(newsletterJson, ArrayList.class);
                // An empty stored string or a null parse result leaves the current list untouched.
                if (items != null) {
                    CommonsBase.NEWSLETTERS.clear();
                    CommonsBase.NEWSLETTERS.addAll(items);
                }
            }
            // The download is scheduled even when nothing was stored.
            DownloadNewslettersWorker.Companion.scheduleWork();
        }
    }

    /**
     * Takes seconds, drops leftover seconds and prints hours and minutes, so 5400 gives "1h
     * 30min", 3600 gives "1h" and 1800 gives "30min". Anything under 60 gives an empty string.
     */
    public static String getRecipeTimeFormatted(int duration) {
        long totalMinutes = TimeUnit.SECONDS.toMinutes(duration);
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        String time = "";
        if (totalMinutes >= 60) {
            time = String.valueOf(hours) + "h";
        }
        if (minutes != 0) {
            if (totalMinutes > 60) {
                time += " ";
            }
            time += String.valueOf(minutes);
            time += "min";
        }
        return time;
    }
}
