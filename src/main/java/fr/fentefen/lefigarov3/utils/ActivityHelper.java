/*
 * Routes a numeric screen type and a loosely typed parameter map to the matching activity launch.
 * For each type, openActivity checks that params is non-null and holds the keys that screen needs,
 * then either delegates to another helper or builds the Intent itself. The public open methods
 * below can also be called directly. No state is kept, and openActivity leaves the screen
 * unchanged when the type has no case or a required key is missing.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.MainDeeplinkActivity;
import fr.fentefen.lefigarov3.ui.activities.SubscriptionLandingV1Activity;
import fr.fentefen.lefigarov3.ui.activities.WelcomeActivity;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;

import java.util.Map;

public class ActivityHelper {

    /**
     * Most values are read with toString(), but some are cast. Cases 4 and 6 need category_id as a
     * Long and article_from as an Integer, and case 15 needs location as an Integer. Article_id,
     * type, label, type_ranking and url must be Strings where cast, and articles must be a
     * String[]. A value of another type throws ClassCastException. Types with no case, such as 5,
     * 8 or 14, open nothing.
     */
    public static void openActivity(Context context, int type, Map<String, Object> params) {
        switch (type) {
            case 2:
                openMainActivity(context);
                break;
            case 1:
                // All three keys are required, so if any one is absent no video is opened.
                if (params != null && params.get("video_id") != null && params.get("account_id") != null && params.get("policy_key") != null) {
                    MediaActivityHelper.openBrightcoveActivity(context, params.get("video_id").toString(), params.get("account_id").toString(), params.get("policy_key").toString(), false);
                }
                break;
            case 16:
                if (params != null && params.get("url") != null) {
                    String legend = params.get("legend") != null ? params.get("legend").toString() : "";
                    String copyright = params.get("copyright") != null ? params.get("copyright").toString() : "";
                    MediaActivityHelper.openSingleImageActivity(context, params.get("url").toString(), -1, legend, copyright);
                }
                break;
            case 3:
                if (params != null && params.get("url") != null) {
                    // Type is optional and is passed on as null when absent; it is cast, not
                    // converted, so when present it must be a String.
                    BaseActivityHelper.openWebViewActivity(context, params.get("url").toString(), (String) params.get("type"));
                }
                break;
            case 7:
                if (params != null && params.get("video_id") != null) {
                    MediaActivityHelper.openYouTubeActivity(context, params.get("video_id").toString());
                }
                break;
            case 4:
                // The first three keys are required, while articles and slide_tag are optional and
                // become null when absent.
                if (params != null && params.get("category_id") != null && params.get("article_id") != null && params.get("article_from") != null) {
                    ArticleActivityHelper.openArticlesActivity(context, (Long) params.get("category_id"), (String) params.get("article_id"), (Integer) params.get("article_from"), params.get("articles") != null ? (String[]) params.get("articles") : null, params.get("slide_tag") != null ? params.get("slide_tag").toString() : null);
                }
                break;
            case 6:
                if (params != null && params.get("category_id") != null && params.get("article_url") != null && params.get("article_from") != null) {
                    ArticleActivityHelper.openSingleArticleUrlActivity(context, (Long) params.get("category_id"), params.get("article_url").toString(), (Integer) params.get("article_from"));
                }
                break;
            case 9:
                // Only params itself is checked here, so any of the four values is passed on as
                // null when its key is absent.
                if (params != null) {
                    ArticleHPActivityHelper.INSTANCE.openSingleSectionCategoryActivity(context, (Long) params.get("category_id"), (String) params.get("label"), (String) params.get("type_ranking"), (String) params.get("url"));
                }
                break;
            case 10:
                if (params != null && params.get("gazette_url") != null && params.get("gazette_title") != null) {
                    // The launch is wrapped so that any exception it throws goes to
                    // Utils.handleException instead of leaving openActivity.
                    try {
                        GazetteActivityHelper.openGazetteActivity(context, params.get("gazette_url").toString(), params.get("gazette_title").toString(), true);
                    } catch (Exception ex) {
                        Utils.handleException(ex);
                    }
                }
                break;
            case 11:
                if (params != null && params.get("convo_id") != null && params.get("convo_title") != null) {
                    try {
                        // Convo_id may be stored as any type whose text is a whole number, so 42
                        // or "42" both become 42L. Text such as "abc" makes Long.parseLong throw,
                        // and the catch below passes that to Utils.handleException.
                        ConvoActivityHelper.openSmsActivity(context, Long.parseLong(params.get("convo_id").toString()), params.get("convo_title").toString());
                    } catch (Exception ex) {
                        Utils.handleException(ex);
                    }
                }
                break;
            case 12:
                if (params != null && params.get("pleiads_id") != null) {
                    // The Intent is built here rather than through a helper, and the id is always
                    // sent as a String extra under pleiads_id.
                    context.startActivity(new Intent(context, PleiadsActivity.class).putExtra("pleiads_id", params.get("pleiads_id").toString()));
                }
                break;
            case 13:
                if (params != null && params.get("search") != null) {
                    // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task
                    // finishes the activities above it and receives the search text through
                    // onNewIntent, instead of being recreated.
                    context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("search", params.get("search").toString()));
                }
                break;
            case 15:
                if (params != null && params.get("location") != null) {
                    // Article_title and url are optional and go on as null, while location is
                    // required and is unboxed to the int parameter.
                    String articleTitle = params.get("article_title") != null ? params.get("article_title").toString() : null;
                    String url = params.get("url") != null ? params.get("url").toString() : null;
                    openPremiumSubscribeActivity(context, (Integer) params.get("location"), articleTitle, url);
                }
                break;
            case 17:
                if (params != null && params.get("url") != null) {
                    openMainDeepLinkActivity(context, params.get("url").toString());
                }
                break;
        }
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
        // returning home does not stack a second copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Launches the deep link screen as a VIEW of the given url, and sets is_coming_from_app to
     * true so the receiver can tell that the launch started inside the app.
     */
    public static void openMainDeepLinkActivity(Context context, String url) {
        Intent intent = new Intent(context, MainDeeplinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("is_coming_from_app", true);
        context.startActivity(intent);
    }

    /**
     * The from value is stored under the key location, and the extras for title and url hold null
     * when those arguments are null.
     */
    public static void openPremiumSubscribeActivity(Context context, int from, String title, String url) {
        Intent intent = new Intent(context, SubscriptionLandingV1Activity.class);
        intent.putExtra("location", from);
        intent.putExtra("article_title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Plain start with no flags or extras, so the welcome screen is stacked on top of the current
     * task.
     */
    public static void openWelcomeActivity(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }
}
