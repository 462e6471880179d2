/*
 * Background IntentService that runs one of five jobs, chosen by an int code in the intent's
 * EXTRA_TEXT extra. The public static helpers pack that code and the job's arguments into an
 * intent and start the service. onHandleIntent reads them back and dispatches to the matching
 * private method on the service's worker thread. The jobs share state through SharedPreferences:
 * the push token with the app and OS versions stored beside it, the subscribed hot tags, the saved
 * chefs and the cached tag families, which are also kept in ArticleCommons.sTagsFamily.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.FenbelixRestClient;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.workers.RegisterTokenWorker;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherDownloadService extends IntentService {
    private static final String TAG = OtherDownloadService.class.getSimpleName();

    /**
     * Job codes sent in EXTRA_TEXT must stay distinct and nonzero, because 0 is the value read
     * when the extra is missing and it falls into the throwing default branch.
     */
    public static final int GET_FCM_TOKEN = 1;
    public static final int DOWNLOAD_IMAGES_WIDGET = 7;
    public static final int DOWNLOAD_HOT_TAGS = 13;
    public static final int SUBSCRIBE_TO_HOT_TAG = 14;
    public static final int SUBSCRIBE_TO_ALL_PUSHES = 16;

    public static void downloadHotTags(Context context) {
        Intent intent = new Intent(context, OtherDownloadService.class);
        intent.putExtra(Intent.EXTRA_TEXT, DOWNLOAD_HOT_TAGS);
        context.startService(intent);
    }

    /**
     * A null or empty URL array never starts the service. The folder and widget id are passed on
     * unchecked.
     */
    public static void downloadWidgetImages(Context context, String folder, String[] urls, int widgetId) {
        if (urls != null && urls.length > 0) {
            Intent intent = new Intent(context, OtherDownloadService.class);
            intent.putExtra(Intent.EXTRA_TEXT, DOWNLOAD_IMAGES_WIDGET);
            intent.putExtra("widget_folder", folder);
            intent.putExtra("urls", urls);
            intent.putExtra("widget_id", widgetId);
            context.startService(intent);
        }
    }

    /**
     * Unlike the other helpers, any exception from startService is reported through
     * Utils.handleException instead of reaching the caller.
     */
    public static void getFcmToken(Context context) {
        try {
            Intent intent = new Intent(context, OtherDownloadService.class);
            intent.putExtra(Intent.EXTRA_TEXT, GET_FCM_TOKEN);
            context.startService(intent);
        } catch (Exception e) {
            Utils.handleException(e);
        }
    }

    public static void subscribeToAllPushes(Context context, boolean test) {
        Intent intent = new Intent(context, OtherDownloadService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SUBSCRIBE_TO_ALL_PUSHES);
        intent.putExtra("is_test", test);
        context.startService(intent);
    }

    public static void subscribeToHotTag(Context context, String familyId, String tagId, boolean subscribe) {
        Intent intent = new Intent(context, OtherDownloadService.class);
        intent.putExtra(Intent.EXTRA_TEXT, SUBSCRIBE_TO_HOT_TAG);
        intent.putExtra("tag_key", familyId);
        intent.putExtra("tag_value", tagId);
        intent.putExtra("is_subscribe", subscribe);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Lowers the worker thread's priority so these network and disk jobs yield to the UI
        // thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // A null intent carries no job code, so it is ignored.
        if (intent == null) return;
        int typeInt = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        switch (typeInt) {
            case GET_FCM_TOKEN:
                getFcmToken();
                break;

            case DOWNLOAD_IMAGES_WIDGET:
                downloadWidgetImages(intent.getStringExtra("widget_folder"), intent.getStringArrayExtra("urls"), intent.getIntExtra("widget_id", 0));
                break;
            case DOWNLOAD_HOT_TAGS:
                downloadHotTags();
                break;
            case SUBSCRIBE_TO_HOT_TAG:
                subscribeToHotTag(intent.getStringExtra("tag_key"), intent.getStringExtra("tag_value"), intent.getBooleanExtra("is_subscribe", false));
                break;
            case SUBSCRIBE_TO_ALL_PUSHES:
                subscribeToAllPushes(intent.getBooleanExtra("is_test", false));
                break;
            default:
                // Any unknown code, including 0 from an intent without the extra, ends the job
                // with an exception on the worker thread.
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + typeInt);
        }
    }

    private void downloadHotTags() {
        // The request is enqueued asynchronously, so onHandleIntent returns before the answer
        // arrives and the result is handled only in the callback.
        FenbelixRestClient.getGazette().getTags().enqueue(new Callback<List<TagFamily>>() {
            @Override
            public void onResponse(Call<List<TagFamily>> call, Response<List<TagFamily>> response) {
                if (response == null || response.body() == null) {
                    Log.w(TAG, "failure - downloadHotTags - empty body");
                } else {
                    // A non-empty response replaces the in-memory tag families and is also saved
                    // as JSON in settings, so the list survives a restart. commit writes
                    // synchronously.
                    ArticleCommons.sTagsFamily = response.body();
                    getSharedPreferences("com.lefigaro.recipe.settings", MODE_PRIVATE)
                            .edit()
                            .putString("com.lefigaro.recipe.settings.all_hot_tags", CommonsLowerBase.sGson.toJson(response.body()))
                            .commit();
                }
            }

            @Override
            public void onFailure(Call<List<TagFamily>> call, Throwable t) {
                Log.w(TAG, "failure - downloadHotTags " + t.toString());
            }
        });
    }

    /**
     * Reads the token already stored under data.token instead of requesting one. With no stored
     * token, nothing happens.
     */
    private void getFcmToken() {
        SharedPreferences prefs = getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
        String token = prefs.getString("com.lefigaro.recipe.data.token", "");
        if (!TextUtils.isEmpty(token)) {
            getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.lefigaro.recipe.data.token", token)
                    .apply();

            // Saving the version code and SDK level beside the token lets
            // FcmHelper.getRegistrationId accept the token later. If either changes, it returns
            // empty and setupFCM reports again that setup is needed.
            getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("com.lefigaro.recipe.data.version", getAppVersionCode())
                    .apply();

            getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("com.lefigaro.recipe.data.os_version", android.os.Build.VERSION.SDK_INT)
                    .apply();

            UtilsBase.logGCMInfo(this, "", "Token: " + token);
            // Once a token is present, the production topics (no test_ prefix) are subscribed and
            // server registration is scheduled through RegisterTokenWorker.
            subscribeToAllPushes(false);
            RegisterTokenWorker.Companion.scheduleWork();
        }
    }

    private void subscribeToAllPushes(boolean test) {
        // With test true, every topic gets the test_ prefix, e.g. test_graphql_cuisine_general
        // instead of graphql_cuisine_general.
        String prefix = "";
        if (test) {
            prefix = "test_";
        }
        BaseDownloadService.subscribePush(this, prefix + "graphql_cuisine_general", true);
        // The daily recipe topic follows the news notification setting, which defaults to on when
        // never set.
        BaseDownloadService.subscribePush(this, prefix + "graphql_cuisine_daily_recipe", getSharedPreferences("com.lefigaro.recipe.settings", MODE_PRIVATE).getBoolean("com.lefigaro.recipe.settings.notifications.news", true));
        // The subscriber, freemium and churner topics exclude each other. A premium user gets only
        // subscriber, a non-premium user who was never premium gets only freemium, and one who was
        // premium before gets only churner. Each topic is still sent with an explicit true or
        // false.
        BaseDownloadService.subscribePush(this, prefix + "graphql_cuisine_subscriber", UtilsBase.isPremium());
        BaseDownloadService.subscribePush(this, prefix + "graphql_cuisine_freemium", !UtilsBase.isPremium() && !UtilsBase.wasPremiumInAnyMoment(this));
        BaseDownloadService.subscribePush(this, prefix + "graphql_cuisine_churner", !UtilsBase.isPremium() && UtilsBase.wasPremiumInAnyMoment(this));

        SharedPreferences pref = getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE);
        if (pref.getAll() != null) {
            // Each key stored in chef_save is appended to GCM_PREFIX_CHEFS and subscribed. Only
            // subscriptions are sent here, so nothing is unsubscribed.
            for (String key : pref.getAll().keySet()) {
                BaseDownloadService.subscribePush(this, prefix + CommonsBase.GCM_PREFIX_CHEFS + key, true);
            }
        }
    }

    private void subscribeToHotTag(String familyId, String tagId, boolean subscribe) {
        // Null or empty family or tag ids change neither preferences nor topics.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(tagId)) {
            return;
        }
        SharedPreferences pref = getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE);
        if (subscribe) {
            // Preferences keep at most one tag per family, keyed by family id, and the push topic
            // is per family, not per tag. Subscribing a second tag of the same family overwrites
            // the stored tag and resubscribes the same topic.
            pref.edit().putString(familyId, tagId).commit();
            BaseDownloadService.subscribePush(this, CommonsBase.GCM_PREFIX_HOT_TAGS + familyId, true);
        } else {
            // Unsubscribing removes the family entry and leaves the family topic, whichever tag
            // was stored.
            pref.edit().remove(familyId).commit();
            BaseDownloadService.subscribePush(this, CommonsBase.GCM_PREFIX_HOT_TAGS + familyId, false);
        }
    }

    private void downloadWidgetImages(String folder, String[] urls, int widgetId) {
        File dir = new File(folder);
        boolean downloaded = false;
        File file;
        for (String url : urls) {
            // The local name is guessed from the URL, so two URLs that guess to the same name
            // share one file, and only the first is downloaded.
            file = new File(dir, URLUtil.guessFileName(url, null, null));
            if (!file.exists()) { // skip images that are already saved
                file = UtilsBase.downloadAndSaveImage(url, file);
                // downloaded becomes true once any download returns a file and then stays true. A
                // null result leaves it unchanged.
                downloaded = downloaded || file != null;
            }
        }
        // The widget's collection view reloads only when at least one new image was saved, not
        // when every file already existed.
        if (downloaded) {
            AppWidgetManager.getInstance(getApplicationContext()).notifyAppWidgetViewDataChanged(widgetId, R.id.widget_view);
        }
    }

    /**
     * Returns 0 when the package lookup fails. FcmHelper also falls back to 0 in that case, so the
     * stored and current versions still compare equal.
     */
    private int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.handleException(e);
            return 0;
        }
    }

    public OtherDownloadService() {
        super(TAG);
    }
}
