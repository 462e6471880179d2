/*
 * Static helpers working on the app-wide state held in CommonsBase. Several methods come in save
 * and load pairs that copy those static fields to and from SharedPreferences: the user, the Agora
 * tokens, the subscription status and the ads categories. Each pair must use the same file and
 * keys. The remote configuration passes through initializeConfiguration into
 * CommonsBase.sConfiguration and the running special offer, which the premium and offer helpers
 * then read. Images are loaded with Picasso, while files are downloaded with the OkHttp client
 * from setupClient. Activity launches go through a private startActivity that adds a new-task flag
 * for non-activity contexts and logs when no app can handle the intent.
 */
package fr.fentefen.lefigarov3.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.Commons;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.RateMeCommons;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.Configuration;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionItem;
import fr.fentefen.lefigarov3.data.model.helper.PremiumSubscription;
import fr.fentefen.lefigarov3.data.stats.FirebaseStats;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.workers.AgoraLoginFromTokenWorker;
import fr.fentefen.lefigarov3.data.workers.AgoraRefreshTokenWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.views.MultiWindowChanged;
import fr.fentefen.lefigarov3.ui.views.transformation.CircleTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers shared by the app: screen and SDK checks, images, persistence of the user,
 * tokens, subscription and ads info, push pop-up, mail and share, snackbars and the HTTP client.
 */
public class UtilsBase extends UtilsLowerBase {

    private static final String TAG = "UtilsBase";
    /**
     * There are two preference files. This one holds user choices, the user, the tokens and the
     * subscription state, while PREFS_DATA holds counters and cached ads data. Loads read only the
     * file they name, so a key must stay in the file it was written to.
     */
    private static final String PREFS_SETTINGS = "com.lefigaro.recipe.settings";
    private static final String PREFS_DATA = "com.lefigaro.recipe.data";
    private static final String KEY_USER = "com.lefigaro.recipe.settings.user";
    private static final String KEY_AGORA_TOKEN = "com.lefigaro.recipe.settings.agora_token";
    private static final String KEY_AGORA_REFRESH_TOKEN = "com.lefigaro.recipe.settings.agora_refresh_token";
    private static final String KEY_AGORA_EXPIRATION = "com.lefigaro.recipe.settings.agora_expiration";
    private static final String KEY_WAS_PREMIUM = "com.lefigaro.recipe.settings.was_premium";
    /**
     * Prefix of the five subscription keys. saveSubscriptionStatus and getSubscriptionStatus both
     * append active, auto_renew, level, start_date and id, so the suffixes must match on both
     * sides.
     */
    private static final String KEY_SUBSCRIPTION_PREFIX = "com.lefigaro.recipe.settings.subscription_status.";
    private static final String KEY_ADS_CATEGORIES = "com.lefigaro.recipe.data.ads_categories";
    private static final String KEY_NOTIFICATION_ASKED = "com.lefigaro.recipe.settings.notification_permission_asked";
    private static final String KEY_PUSH_POP_UP_SHOWN = "com.lefigaro.recipe.settings.push_pop_up_on_start_shown";
    private static final String KEY_NUMBER_OF_RUNS = "com.lefigaro.recipe.data.number_of_runs";
    /**
     * Channel of the download notification; makeSimpleNotification creates it on first use.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "download_channel_notifications";
    private static final String CONTACT_MAIL = "contact@app.example";
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it back, which tells this request apart from others.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 12810;
    /**
     * One fixed id, so each makeSimpleNotification call replaces the previous download
     * notification instead of adding a new one.
     */
    private static final int DOWNLOAD_NOTIFICATION_ID = 74087;
    /**
     * XXX writes the offset as Z for UTC or as ±hh:mm, and parses both forms. Formatting with this
     * pattern drops milliseconds, so a format-then-parse round trip keeps whole seconds only.
     */
    private static final String ISO_DATE = "yyyy-MM-dd'T'HH:mm:ssXXX";

    // ------------------------------------------------------------------ SDK and screen

    public static boolean hasJellyBean() {
        // Each hasX method compares the running API level with one release and is true on that
        // release and every later one; use them to guard APIs added in that release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean hasS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 16 dp at density 2.625 gives 42 px. dpFromPx
        // is the inverse and also rounds, so a round trip can drift by one unit.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpFromPx(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        // Read from the current display metrics, so width and height swap when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return the screen diagonal in inches.
     */
    public static double getScreenSize(Context context) {
        // Physical inches come from pixels and the real dpi of each axis. For example, 1080 × 1920
        // px at 420 dpi gives 2.57 by 4.57 in, a diagonal of about 5.25 in.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; a build without it gives 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Rounds a size up to the next hundred, so image requests share a few sizes.
     */
    public static int getNormalizedSize(int size) {
        // Integer division rounds up: 250 becomes (349 / 100) × 100 = 300, 300 stays 300, and 0 or
        // negative sizes get the floor of 100. Sizes within 99 of Integer.MAX_VALUE overflow on
        // the addition and also give 100.
        return Math.max(100, (size + 99) / 100 * 100);
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 1 on tablets, 0 on phones; indexes the per-device ad tables.
     */
    public static int getTabletIndex() {
        return CommonsBase.sIsTabletVersion ? 1 : 0;
    }

    /**
     * 0 in production, 1 in preproduction; indexes the Amazon slot tables.
     */
    public static int getProdIndex() {
        return CommonsBase.IS_PREPROD ? 1 : 0;
    }

    /**
     * Size of the view, or of its layout params while it is not laid out; 0 means unknown.
     */
    public static Size getImageViewSize(ImageView imageView) {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Before layout, getWidth and getHeight are 0, so fixed layout sizes are used instead.
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so they leave the dimension at 0.
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return new Size(Math.max(width, 0), Math.max(height, 0));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline. The check only reports that a
        // network is connected, not that it actually reaches the internet.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID from the secure settings; from Android 8 it differs for each app signing key
        // and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Phones stay in portrait; tablets follow the auto-rotate setting, which the returned observer
     * keeps watching until unRegisterListener.
     */
    public static SettingsContentObserver defineOrientationAndSetListener(Activity activity) {
        // Calling onChange by hand applies the current rotation setting at once; registering alone
        // would only react to later changes of the setting.
        SettingsContentObserver observer = new SettingsContentObserver(activity);
        observer.onChange(false);
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
        return observer;
    }

    public static void unRegisterListener(Context context, SettingsContentObserver observer) {
        // A null context or observer is ignored.
        if (context != null && observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Calls listener each time the activity enters or leaves multi-window mode.
     */
    public static void handleMultiWindows(final Activity activity, final MultiWindowChanged listener) {
        // Multi-window mode exists only from Android 7, so older systems register nothing and the
        // listener is never called.
        if (!hasNougat()) {
            return;
        }
        // A one-element array holds the last seen mode because the lambda can only capture
        // effectively final locals. It starts with the mode at registration, so the first layout
        // pass does not report a change that did not happen.
        final boolean[] inMultiWindow = {activity.isInMultiWindowMode()};
        // Decor view layout changes serve as the trigger, since entering or leaving multi-window
        // resizes the window. The listener is not removed here, so it lives as long as the decor
        // view does.
        activity.getWindow().getDecorView().addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (activity.isInMultiWindowMode() != inMultiWindow[0]) {
                        inMultiWindow[0] = activity.isInMultiWindowMode();
                        listener.multiWindowHasChanged();
                    }
                });
    }

    /**
     * state: 1 resumes, 2 pauses and 3 destroys every WebView under the group.
     */
    public static void handleWebviewLifecycle(ViewGroup group, int state) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The WebView test comes before the ViewGroup test because WebView is itself a
            // ViewGroup. In the other order, WebViews would only be searched for children and
            // never resumed, paused or destroyed. Any other state value does nothing.
            if (child instanceof WebView) {
                if (state == 1) {
                    ((WebView) child).onResume();
                } else if (state == 2) {
                    ((WebView) child).onPause();
                } else if (state == 3) {
                    ((WebView) child).destroy();
                }
            } else if (child instanceof ViewGroup) {
                handleWebviewLifecycle((ViewGroup) child, state);
            }
        }
    }

    // ------------------------------------------------------------------ Resources and views

    public static int getColor(Resources resources, int colorId) {
        // With a null theme, theme attributes inside colour state lists are not resolved.
        return ResourcesCompat.getColor(resources, colorId, null);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Index into CommonsBase.FONT_SIZES chosen by the user, or the normal size while the text size
     * follows the system setting.
     */
    public static int getFontSizeIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // While the auto setting is on, which is the default, the stored choice is ignored and
        // index 1 is used; otherwise the stored index applies, with 1 as its default.
        int index = prefs.getBoolean("com.lefigaro.recipe.settings.auto_font_size", true)
                ? 1 : prefs.getInt("com.lefigaro.recipe.settings.new_size", 1);
        // The upper bound is the shorter of FONT_SIZES and the article_more_font labels, so the
        // index is valid for both. With five sizes, a stored 7 becomes 4 and a negative value
        // becomes 0.
        int max = Math.min(CommonsBase.FONT_SIZES.length, context.getResources().getStringArray(R.array.article_more_font).length) - 1;
        return Math.max(0, Math.min(index, max));
    }

    public static float getLineSpacing(int fontSizeIndex, Resources resources) {
        // Column 1 of the FONT_SIZES row is the spacing in sp, converted to pixels with the
        // display's scaled density. The index must be in range, which getFontSizeIndex ensures.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, CommonsBase.FONT_SIZES[fontSizeIndex][1],
                resources.getDisplayMetrics());
    }

    /**
     * Applies the stored night mode: 0 never, 1 follows the system, 2 always. Flavours without a
     * night theme stay in day mode.
     */
    public static void setNightMode(Context context) {
        // Default 1, so a user who never chose follows the system.
        int mode = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt("com.lefigaro.recipe.settings.night_mode", 1);
        // The flavour check comes first, so HAS_NIGHT_MODE false forces day mode whatever was
        // stored. Stored values other than 0 and 2 fall through to following the system.
        if (!CommonsBase.HAS_NIGHT_MODE || mode == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (mode == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public static void formatSnackBar(View snackbarView) {
        // The Material library's own id for the message view; if the layout has no such view,
        // nothing is changed.
        TextView text = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) {
            text.setMaxLines(5);
            // A font missing from resources gives null, and the default typeface stays.
            Typeface typeface = ResourcesCompat.getFont(snackbarView.getContext(), CommonsBase.SNACKBAR_FONT);
            if (typeface != null) {
                text.setTypeface(typeface);
            }
        }
    }

    /**
     * anchorId -1 shows the snackbar without an anchor view; duration is a Snackbar length.
     */
    public static void showNewSnack(Activity activity, View parent, int anchorId, int duration, String text) {
        // A null activity or parent shows nothing; the activity is only checked and is not used
        // otherwise.
        if (activity == null || parent == null) {
            return;
        }
        // text is parsed as HTML, so tags such as <b> style it and callers must escape characters
        // like <.
        Snackbar snackbar = Snackbar.make(parent, Html.fromHtml(text), duration);
        if (anchorId != -1) {
            snackbar.setAnchorView(anchorId);
        }
        formatSnackBar(snackbar.getView());
        snackbar.show();
    }

    /**
     * type 1: no network; type 3: logged out.
     */
    public static void showToast(Context context, int type) {
        if (context == null) {
            return;
        }
        // Any other type shows nothing.
        if (type == 1) {
            Toast.makeText(context, R.string.network_no_connection, Toast.LENGTH_SHORT).show();
        } else if (type == 3) {
            Toast.makeText(context, R.string.logout_done, Toast.LENGTH_SHORT).show();
        }
    }

    // ------------------------------------------------------------------ Images

    /**
     * Asks the image server for the given size (0 leaves a dimension free); crop fills the box,
     * fit keeps the whole image inside it.
     */
    public static String buildImageUrl(String url, int width, int height, boolean crop, boolean fit) {
        // A null or empty url comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Parameters are added after any query the url already has. For example, width 300, height
        // 0, crop true and fit false add width=300 and crop=1, with no height.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        if (crop) {
            builder.appendQueryParameter("crop", "1");
        }
        if (fit) {
            builder.appendQueryParameter("fit", "1");
        }
        return builder.build().toString();
    }

    /**
     * withPlaceholder shows the placeholder while loading and when there is no url.
     */
    public static void setImage(ImageView imageView, String url, boolean withPlaceholder) {
        loadImage(imageView, url, withPlaceholder, false);
    }

    public static void setImageRounded(ImageView imageView, String url, boolean withPlaceholder) {
        loadImage(imageView, url, withPlaceholder, true);
    }

    private static void loadImage(ImageView imageView, String url, boolean withPlaceholder, boolean rounded) {
        // A null view is ignored. Without a url no request is made, and the view is reset to the
        // placeholder or emptied so it does not keep an earlier image.
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (withPlaceholder) {
                imageView.setImageResource(R.drawable.placeholder);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        // The four branches cover each combination of placeholder and circle crop. Every rounded
        // load gets a new CircleTransform, but its constant key lets Picasso's cache treat them as
        // one transformation.
        if (rounded && withPlaceholder) {
            Picasso.get().load(url).placeholder(R.drawable.placeholder).transform(new CircleTransform()).into(imageView);
        } else if (rounded) {
            Picasso.get().load(url).transform(new CircleTransform()).into(imageView);
        } else if (withPlaceholder) {
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(imageView);
        } else {
            Picasso.get().load(url).into(imageView);
        }
    }

    /**
     * Blocking download into target; keepExisting returns an existing file without downloading.
     *
     * @return target, or null when the download failed.
     */
    public static File downloadAndSaveImage(String url, File target, boolean keepExisting) {
        // A missing url or target gives null without touching the disk.
        if (TextUtils.isEmpty(url) || target == null) {
            return null;
        }
        // An existing file is reused only when keepExisting is set; otherwise it is downloaded
        // again and overwritten.
        if (keepExisting && target.exists()) {
            return target;
        }
        // execute blocks the calling thread, so callers must run this off the main thread. On the
        // main thread, Android's network exception is caught below and the method returns null.
        // The response is closed by try-with-resources.
        try (Response response = setupClient(true, null).newCall(new Request.Builder().url(url).build()).execute()) {
            // A failed status returns before the file is opened, so an existing target is left as
            // it was.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                // The whole body is read into memory before it is written, so a large image needs
                // its full size in heap.
                out.write(response.body().bytes());
            }
            return target;
        } catch (Exception e) {
            // Any failure, including a write that stopped partway, deletes the target so no
            // truncated image remains. With keepExisting false, this also removes a file that
            // existed before the call.
            target.delete();
            return null;
        }
    }

    public static File downloadAndSaveImage(String url, File target) {
        return downloadAndSaveImage(url, target, false);
    }

    /**
     * Deletes the named files of the directory.
     */
    public static void removeFiles(File directory, List<String> fileNames) {
        if (directory == null || fileNames == null) {
            return;
        }
        for (String name : fileNames) {
            // Missing files are skipped without notice; the result of delete is ignored.
            new File(directory, name).delete();
        }
    }

    // ------------------------------------------------------------------ Strings and dates

    /**
     * Plain ASCII form of a text for HTTP headers: accents removed, other characters replaced by
     * "_".
     */
    public static String normalizeString(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits each accented letter into its base letter plus combining marks, and \p{M}
        // removes the marks. "Café crème" becomes "Cafe creme", and the next step turns the space
        // into "_", giving "Cafe_creme".
        String noAccents = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Each remaining character outside ASCII letters, digits, dot, underscore and hyphen
        // becomes one "_". Letters with no decomposition, such as "ß", are replaced rather than
        // kept.
        return noAccents.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String SHA1(String text) {
        try {
            // The digest covers the UTF-8 bytes. Each byte, negative ones included, is printed as
            // two lowercase hex digits, so a successful hash is 40 characters long.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // On any failure, including a null text, the input is returned as it was, so callers
            // cannot tell a hash from the raw text.
            return text;
        }
    }

    public static Map<String, String> convertBundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Values go through toString and null values are left out, so every map value is
                // non-null.
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value.toString());
                }
            }
        }
        return map;
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour.
     */
    public static String getDurationString(long seconds) {
        // For example, 3725 s gives 1 h, 2 min and 5 s, printed "1:02:05"; 65 s gives "1:05", with
        // minutes unpadded.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.FRANCE, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.FRANCE, "%d:%02d", minutes, secs);
    }

    /**
     * Hour only for today ("20h45"), day and hour otherwise ("12/05 20h45").
     */
    public static String getBroadcastFormattedDate(long millis) {
        // The quoted h is literal text. The time is formatted in the device's default time zone,
        // the same one isTodayDate uses.
        String pattern = isTodayDate(millis) ? "HH'h'mm" : "dd/MM HH'h'mm";
        return new SimpleDateFormat(pattern, Locale.FRANCE).format(new Date(millis));
    }

    public static boolean isTodayDate(long millis) {
        // Both instants are truncated to local midnight, so any two times on the same calendar day
        // match.
        return getTimeMillisOfStartDay(millis, 0) == getTimeMillisOfStartDay(System.currentTimeMillis(), 0);
    }

    /**
     * Midnight of the day of time, moved by dayOffset days.
     */
    public static long getTimeMillisOfStartDay(long time, int dayOffset) {
        // The day is shifted before the time fields are zeroed, so an offset of −1 gives the
        // previous local midnight in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Parses an ISO-8601 date of the GraphQL API, with or without milliseconds; 0 when absent or
     * unreadable.
     */
    public static long getTimeMillisFromDateNew(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        // The pattern without milliseconds is tried first. A string with a fraction fails it,
        // because the offset is expected where the fraction starts, and the second pattern reads
        // it. A new SimpleDateFormat is made for each attempt because the class is not
        // thread-safe.
        for (String pattern : new String[]{ISO_DATE, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"}) {
            try {
                Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date);
                if (parsed != null) {
                    return parsed.getTime();
                }
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /**
     * The timestamp in the API's ISO-8601 form.
     */
    public static String getOriginalDateFromTimestamp(long millis) {
        // Milliseconds are dropped, and the default zone's offset is written, as Z when it is UTC.
        return new SimpleDateFormat(ISO_DATE, Locale.US).format(new Date(millis));
    }

    // ------------------------------------------------------------------ Network

    /**
     * OkHttp client sending the app user agent (when withUserAgent) and, when given, basic auth
     * built from "user:password".
     */
    public static OkHttpClient setupClient(boolean withUserAgent, String basicAuth) {
        // Each call builds a new client with its own connection pool and dispatcher; callers that
        // keep one client can share its connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The string is split at the first colon, so the password may itself contain colons; text
        // with no colon gives no Authorization header.
        final String authorization = basicAuth != null && basicAuth.contains(":")
                ? Credentials.basic(basicAuth.substring(0, basicAuth.indexOf(':')), basicAuth.substring(basicAuth.indexOf(':') + 1))
                : null;
        // Whether to add the user agent is decided when the client is built. The interceptor then
        // reads sUserAgent on each request, so a changed value is picked up, but a value first set
        // after the build is not.
        final boolean addUserAgent = withUserAgent && !TextUtils.isEmpty(CommonsBase.sUserAgent);
        // With neither header to add, no interceptor is installed.
        if (authorization != null || addUserAgent) {
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                if (authorization != null) {
                    // header replaces any value the request already has under that name instead of
                    // adding a second one.
                    request.header("Authorization", authorization);
                }
                if (addUserAgent) {
                    request.header("User-Agent", CommonsBase.sUserAgent);
                }
                return chain.proceed(request.build());
            });
        }
        return builder.build();
    }

    // ------------------------------------------------------------------ Configuration

    /**
     * Builds CommonsBase.sConfiguration from the activated remote configuration (the defaults of
     * Configuration when nothing was fetched yet), then picks the running special offer.
     */
    public static void initializeConfiguration() {
        Configuration result = null;
        try {
            // Every remote value is added as a string property, and Gson converts it to the type
            // of the Configuration field with the same name. Numbers and booleans must therefore
            // be readable from their text.
            JsonObject json = new JsonObject();
            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : FirebaseRemoteConfig.getInstance().getAll().entrySet()) {
                json.addProperty(entry.getKey(), entry.getValue().asString());
            }
            result = CommonsBase.sGson.fromJson(json, Configuration.class);
        } catch (Exception e) {
            // Any failure is logged and leaves result null, which the fallback below replaces with
            // defaults.
            Log.w(TAG, "configuration: " + e);
        }
        if (result == null) {
            result = new Configuration();
        }
        // formatConfiguration runs on fetched values and on defaults alike, before the object is
        // published.
        result.formatConfiguration();
        CommonsBase.sConfiguration = result;

        FlashOfferSubscriptionItem offer = null;
        long now = System.currentTimeMillis();
        // Picks the first offer whose window contains now, with the start inclusive and the end
        // exclusive. When offers overlap, list order decides; when none matches, null is stored,
        // which clears any earlier offer.
        for (FlashOfferSubscriptionItem item : result.getFlashOffersSubscriptionItems()) {
            if (item != null && item.getStart() <= now && now < item.getEnd()) {
                offer = item;
                break;
            }
        }
        CommonsBase.sSpecialSubscriptionOffer = offer;
    }

    /**
     * Fetches and activates the remote configuration, then rebuilds sConfiguration from it.
     */
    public static void fetchRemoteConfig() {
        try {
            // The listener runs on every successful task, whether or not new values were
            // activated, so sConfiguration is rebuilt each time. A failed fetch keeps the current
            // configuration.
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnSuccessListener(activated -> initializeConfiguration());
        } catch (Exception e) {
            Log.w(TAG, "remote config: " + e);
        }
    }

    // ------------------------------------------------------------------ Premium and subscription

    public static boolean isPremium() {
        // Either route is enough: the store subscription at a level of at least
        // MINIMUM_LEVEL_TO_PREMIUM, or a premium user account.
        return (CommonsBase.sIsPremiumSubscription && CommonsBase.sPremiumLevelFromSubscription >= CommonsBase.MINIMUM_LEVEL_TO_PREMIUM)
                || (CommonsBase.sUser != null && CommonsBase.sUser.isPremium());
    }

    public static boolean canShowRestrictedContent() {
        // Unrestricted content shows to everyone; restricted content shows only to premium users.
        return !CommonsBase.sIsArticleRestricted || isPremium();
    }

    public static void setPremiumAtAnyMoment(Context context) {
        if (isPremium()) {
            // Sticky flag: this method only ever sets it to true, and nothing in this class clears
            // it.
            context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(KEY_WAS_PREMIUM, true).apply();
        }
    }

    public static boolean wasPremiumInAnyMoment(Context context) {
        // false until setPremiumAtAnyMoment has stored true.
        return context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getBoolean(KEY_WAS_PREMIUM, false);
    }

    public static int getPremiumLevelBySubscriptionId(String subscriptionId) {
        // A null or unknown id maps to level 0.
        PremiumSubscription subscription = subscriptionId != null
                ? PremiumSubscription.Companion.getPremiumSubscription(subscriptionId) : null;
        return subscription != null ? subscription.getPremiumLevel() : 0;
    }

    /**
     * Name of the offer of this premium level, null for 0 or an unknown level.
     */
    public static String getPremiumSubscriptionName(int premiumLevel) {
        // The first subscription in declaration order with that level wins.
        for (PremiumSubscription subscription : PremiumSubscription.values()) {
            if (subscription.getPremiumLevel() == premiumLevel) {
                return subscription.getFbName();
            }
        }
        return null;
    }

    /**
     * "mensuel" or "annuel" for the active Google Play subscription, null without one.
     */
    public static String getSubscriptionPeriod() {
        String id = CommonsBase.sPremiumSubscriptionId;
        if (!CommonsBase.sIsPremiumSubscription || TextUtils.isEmpty(id)) {
            return null;
        }
        // The period is read from substrings of the product id, so an id must contain .monthly.,
        // .yearly. or .annual. to be recognised.
        if (id.contains(".monthly.")) {
            return "mensuel";
        }
        if (id.contains(".yearly.") || id.contains(".annual.")) {
            return "annuel";
        }
        return null;
    }

    /**
     * Promo id of a churn offer. This app receives none, so it is always null and the special
     * offer's id is reported instead.
     */
    public static String getChurnOffer() {
        return null;
    }

    public static boolean isHalfSubscriptionOfferEnable() {
        FlashOfferSubscriptionItem offer = CommonsBase.sSpecialSubscriptionOffer;
        // Only a 50% discount counts, and only before its end; the start was already checked when
        // initializeConfiguration picked the offer.
        return offer != null && offer.getDiscount() == 50 && System.currentTimeMillis() < offer.getEnd();
    }

    /**
     * "hh:mm:ss" left until the special offer ends, "00:00:00" once over.
     */
    public static String getTimeRemainingOfSpecialOffer() {
        FlashOfferSubscriptionItem offer = CommonsBase.sSpecialSubscriptionOffer;
        // A negative remainder clamps to 0. For example, 3,725,000 ms left is 3725 s, printed
        // "01:02:05". Hours are not capped, so more than 99 hours prints more digits.
        long left = offer != null ? Math.max(0, offer.getEnd() - System.currentTimeMillis()) / 1000 : 0;
        return String.format(Locale.FRANCE, "%02d:%02d:%02d", left / 3600, (left % 3600) / 60, left % 60);
    }

    public static void saveSubscriptionStatus(Context context) {
        // All five subscription fields go in one edit; apply updates memory at once and writes to
        // disk in the background.
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SUBSCRIPTION_PREFIX + "active", CommonsBase.sIsPremiumSubscription)
                .putBoolean(KEY_SUBSCRIPTION_PREFIX + "auto_renew", CommonsBase.sIsPremiumSubscriptionAutoRenew)
                .putInt(KEY_SUBSCRIPTION_PREFIX + "level", CommonsBase.sPremiumLevelFromSubscription)
                .putLong(KEY_SUBSCRIPTION_PREFIX + "start_date", CommonsBase.sPremiumSubscriptionStartDate)
                .putString(KEY_SUBSCRIPTION_PREFIX + "id", CommonsBase.sPremiumSubscriptionId)
                .apply();
    }

    /**
     * Restores what saveSubscriptionStatus stored; IABSyncJob checks it again with Google Play.
     */
    public static void getSubscriptionStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // Defaults when nothing was saved: inactive, not auto-renewing, level 0, start 0 and no
        // id.
        CommonsBase.sIsPremiumSubscription = prefs.getBoolean(KEY_SUBSCRIPTION_PREFIX + "active", false);
        CommonsBase.sIsPremiumSubscriptionAutoRenew = prefs.getBoolean(KEY_SUBSCRIPTION_PREFIX + "auto_renew", false);
        CommonsBase.sPremiumLevelFromSubscription = prefs.getInt(KEY_SUBSCRIPTION_PREFIX + "level", 0);
        CommonsBase.sPremiumSubscriptionStartDate = prefs.getLong(KEY_SUBSCRIPTION_PREFIX + "start_date", 0);
        // The restored values feed isPremium and getSubscriptionPeriod.
        CommonsBase.sPremiumSubscriptionId = prefs.getString(KEY_SUBSCRIPTION_PREFIX + "id", null);
    }

    // ------------------------------------------------------------------ User and tokens

    public static void saveUser(Context context) {
        // A null user stores null, which SharedPreferences treats as removing the key, so loadUser
        // then restores no user.
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, CommonsBase.sUser != null ? CommonsBase.sGson.toJson(CommonsBase.sUser) : null)
                .apply();
    }

    public static void removeUser(Context context) {
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit().remove(KEY_USER).apply();
    }

    public static void saveAgoraToken(Context context) {
        // A null token removes its key, the same way putString with null does.
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(KEY_AGORA_TOKEN, CommonsBase.sAgoraToken)
                .putString(KEY_AGORA_REFRESH_TOKEN, CommonsBase.sAgoraRefreshToken)
                .putLong(KEY_AGORA_EXPIRATION, CommonsBase.sAgoraExpirationTimestamp)
                .apply();
    }

    public static void removeAgoraToken(Context context) {
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .remove(KEY_AGORA_TOKEN).remove(KEY_AGORA_REFRESH_TOKEN).remove(KEY_AGORA_EXPIRATION).apply();
    }

    /**
     * Restores the user and the Agora tokens, and refreshes the tokens when they are about to
     * expire.
     */
    public static void loadUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        String userJson = prefs.getString(KEY_USER, null);
        try {
            // Missing, empty or unreadable JSON leaves no user, so stored JSON that no longer
            // matches User signs the user out rather than throwing.
            CommonsBase.sUser = TextUtils.isEmpty(userJson) ? null : CommonsBase.sGson.fromJson(userJson, User.class);
        } catch (Exception e) {
            CommonsBase.sUser = null;
        }
        CommonsBase.sAgoraToken = prefs.getString(KEY_AGORA_TOKEN, null);
        CommonsBase.sAgoraRefreshToken = prefs.getString(KEY_AGORA_REFRESH_TOKEN, null);
        // 0 when no expiration was saved.
        CommonsBase.sAgoraExpirationTimestamp = prefs.getLong(KEY_AGORA_EXPIRATION, 0);
        // Scheduled on every load, whether or not tokens were found.
        AgoraRefreshTokenWorker.Companion.scheduleWork();
    }

    /**
     * Ends the session: stored and in-memory user and tokens are cleared and listeners are told.
     */
    public static void fullLogout(Context context) {
        // Stored and in-memory state are both cleared before anyone is told, so the login result,
        // the section change and the stats properties all see a signed-out user.
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .remove("com.lefigaro.recipe.settings.user_logged_new").apply();
        removeAgoraToken(context);
        removeUser(context);
        CommonsBase.sUser = null;
        CommonsBase.sAgoraToken = null;
        CommonsBase.sAgoraRefreshToken = null;
        CommonsBase.sAgoraExpirationTimestamp = 0;
        sendLoginRequestResult(context, 6);
        // Observers registered on the section content URI are told that it changed.
        context.getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), null);
        StatsManager.updateGlobalProperties(context);
        OtherDownloadService.subscribeToAllPushes(context, false);
    }

    /**
     * Broadcasts "fenbelix.action.LOGIN" with the result code.
     */
    public static void sendLoginRequestResult(Context context, int result) {
        AgoraLoginFromTokenWorker.Companion.sendLoginRequestResult(context, result);
    }

    // ------------------------------------------------------------------ Stored info

    public static void saveAdsInfo(Context context) {
        // The whole category map is stored as one JSON string.
        context.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE).edit()
                .putString(KEY_ADS_CATEGORIES, CommonsBase.sGson.toJson(CommonsBase.sAdsCategories)).apply();
    }

    public static void loadAdsInfo(Context context) {
        String json = context.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE).getString(KEY_ADS_CATEGORIES, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken restores the Long key type, which JSON stores as text. putAll
                // merges into the current map: saved entries override entries with the same key,
                // and all other entries stay.
                Map<Long, String> saved = CommonsBase.sGson.fromJson(json, new TypeToken<Map<Long, String>>() {
                }.getType());
                if (saved != null) {
                    CommonsBase.sAdsCategories.putAll(saved);
                }
            } catch (Exception e) {
                // Unreadable JSON is logged and leaves the map as it was.
                Log.w(TAG, "ads info: " + e);
            }
        }
    }

    public static void saveDefaultRankingTypes(Context context) {
        context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("com.lefigaro.recipe.settings.topic_default_ranking_type", CommonsBase.TOPIC_DEFAULT_RANKING_TYPE)
                .putString("com.lefigaro.recipe.settings.section_default_ranking_type", CommonsBase.SECTION_DEFAULT_RANKING_TYPE)
                .apply();
    }

    public static int getWidgetCategory(Context context) {
        // Commons.SETTINGS_WIDGET_CATEGORY_DEFAULT when the user never picked a category.
        return context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt("com.lefigaro.recipe.settings.notifications.widget_category", Commons.SETTINGS_WIDGET_CATEGORY_DEFAULT);
    }

    /**
     * Counts an action that qualifies the user for the rate-me card.
     */
    public static void setRateMeMinimumRequirement(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE);
        String key = "com.lefigaro.recipe.data.rate_me_minimum_requirement_number";
        // This counter lives in PREFS_DATA, separate from the one possiblyLaunchRateMeFlow keeps
        // in the settings file.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * After a favourite, asks for a store rating once the user has rated nothing yet and the
     * flavour allows it; the answer is remembered for this version.
     */
    public static void possiblyLaunchRateMeFlow(Activity activity) {
        if (activity == null || !RateMeCommons.CAN_SHOW_RATE_ME) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        int state = prefs.getInt(RateMeCommons.PREFS_SAVE_RATE_ME_STATE, RateMeCommons.RATE_ME_STATE_NONE);
        // A "not till next version" answer expires once the stored version differs from
        // VERSION_NAME, and the flow then starts again from none.
        if (state == RateMeCommons.RATE_ME_STATE_DONT_SHOW_TILL_NEXT_VERSION
                && !CommonsBase.VERSION_NAME.equals(prefs.getString(RateMeCommons.PREFS_SAVE_RATE_ME_LAST_VERSION, ""))) {
            state = RateMeCommons.RATE_ME_STATE_NONE;
        }
        // Any other stored state stops here.
        if (state != RateMeCommons.RATE_ME_STATE_NONE) {
            return;
        }
        int count = prefs.getInt(RateMeCommons.PREFS_SAVE_RATE_ME_ACTIVITY, 0) + 1;
        // The remote usage limit applies when it is positive, and 3 otherwise. With 3, the first
        // two calls only store counts 1 and 2. The third reaches 3, stores the postponed state
        // with this version, resets the count to 0 and opens the store page.
        int limit = RateMeCommons.sRate != null && RateMeCommons.sRate.getUsageLimit() > 0 ? RateMeCommons.sRate.getUsageLimit() : 3;
        SharedPreferences.Editor editor = prefs.edit().putInt(RateMeCommons.PREFS_SAVE_RATE_ME_ACTIVITY, count);
        if (count >= limit) {
            editor.putInt(RateMeCommons.PREFS_SAVE_RATE_ME_STATE, RateMeCommons.RATE_ME_STATE_DONT_SHOW_TILL_NEXT_VERSION)
                    .putString(RateMeCommons.PREFS_SAVE_RATE_ME_LAST_VERSION, CommonsBase.VERSION_NAME)
                    .putInt(RateMeCommons.PREFS_SAVE_RATE_ME_ACTIVITY, 0);
            openGooglePlay(activity, activity.getPackageName());
        }
        // One apply covers both branches; the edits land after the store page is opened, which
        // does not change what is saved.
        editor.apply();
    }

    // ------------------------------------------------------------------ Notifications and push

    public static boolean areSystemNotificationEnabled(Context context) {
        // A null context counts as notifications disabled.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Asks for the notification permission where the system can still show its dialog, otherwise
     * opens the notification settings of the app.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, the request is recorded first so shouldShowNotificationPopUp can
            // tell a request never made from a refusal the system will no longer ask about.
            activity.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NOTIFICATION_ASKED, true).apply();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST);
        } else {
            // Before Android 13, notifications need no runtime permission, so only the settings
            // screen can turn them on.
            openNotificationSettings(activity);
        }
    }

    /**
     * True when notifications can only be turned on from the settings (the pop-up leads there).
     */
    public static boolean shouldShowNotificationPopUp(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Before Android 13 there is no permission dialog to ask with, so the pop-up is always
            // the route.
            return true;
        }
        // shouldShowRequestPermissionRationale is false both before any request and after a final
        // refusal. The stored flag separates the two cases, so true here means the dialog will not
        // appear again.
        return activity.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getBoolean(KEY_NOTIFICATION_ASKED, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * True once, on a start with notifications turned off.
     */
    public static boolean shouldShowNotificationPopUpOnStart(Activity activity) {
        if (activity == null || areSystemNotificationEnabled(activity)) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // The flag is set as soon as true is returned, so the caller must show the pop-up at that
        // point; it appears at most once until app data is cleared.
        if (prefs.getBoolean(KEY_PUSH_POP_UP_SHOWN, false)) {
            return false;
        }
        prefs.edit().putBoolean(KEY_PUSH_POP_UP_SHOWN, true).apply();
        return true;
    }

    private static View findPushPopUp(View root) {
        if (root == null) {
            return null;
        }
        return root.getId() == R.id.push_info_pop_up_background ? root : root.findViewById(R.id.push_info_pop_up_background);
    }

    /**
     * Wires the push pop-up under root: its button opens the notification settings, a tap on the
     * background or on close hides it.
     */
    public static void handlePushPopUp(View root, final Activity activity) {
        final View popUp = findPushPopUp(root);
        if (popUp == null || activity == null) {
            return;
        }
        // A tap on the background hides the pop-up; taps on child views that have their own
        // listeners stop at those views.
        popUp.setOnClickListener(v -> popUp.setVisibility(View.GONE));
        View close = popUp.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(v -> popUp.setVisibility(View.GONE));
        }
        View button = popUp.findViewById(R.id.push_button);
        if (button != null) {
            button.setOnClickListener(v -> {
                popUp.setVisibility(View.GONE);
                openNotificationSettings(activity);
            });
        }
    }

    public static void showPushPopUp(View root) {
        View popUp = findPushPopUp(root);
        // Nothing happens when root holds no pop-up.
        if (popUp != null) {
            popUp.setVisibility(View.VISIBLE);
        }
    }

    private static void openNotificationSettings(Context context) {
        Intent intent;
        // Android 8 added a screen for one app's notifications; earlier systems get the app's
        // details page instead.
        if (hasOreo()) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        startActivity(context, intent);
    }

    /**
     * The channel FcmListenerService posts pushes to; from Android 8 a notification without its
     * channel is not shown.
     */
    public static void createPushChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates its name and description, so this
        // can run on every start and keeps the name in the current language. The user's importance
        // choice is kept.
        if (hasOreo() && manager != null) {
            manager.createNotificationChannel(new NotificationChannel("news_channel_notifications",
                    context.getString(R.string.push_channel_news), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Progress notification of a long download; ongoing shows an endless progress bar, otherwise
     * the notification can be dismissed.
     */
    public static void makeSimpleNotification(Context context, String title, String text, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The channel is created once and named after the title of the first call; later titles
        // change only the notification itself.
        if (hasOreo() && manager.getNotificationChannel(DOWNLOAD_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(0, 0, true);
        }
        manager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
    }

    /**
     * Push diagnostics, written to the log in debug and preproduction builds only.
     */
    public static void logGCMInfo(Context context, String label, String message) {
        if (CommonsBase.DEBUG || CommonsBase.IS_PREPROD) {
            Log.i("GCM", label + " " + message);
        }
    }

    /**
     * Reports the opening of a push notification, once per intent.
     */
    public static void handlePushStat(Activity activity, Intent intent) {
        if (activity == null || intent == null || !intent.getBooleanExtra("is_from_push", false)) {
            return;
        }
        // The marker is removed before logging, so a later call with the same Intent object
        // reports nothing.
        intent.removeExtra("is_from_push");
        FirebaseStats.logPushOpen(activity, intent.getStringExtra("push_title"), intent.getStringExtra("push_channel_name"),
                intent.getStringExtra("push_source"), intent.getStringExtra("push_format"), intent.getStringExtra("push_id"),
                intent.getStringExtra("push_hour"), intent.getStringExtra("push_date"), intent.getStringExtra("url"));
    }

    /**
     * Counts application starts and reports the second and third ones to Adjust.
     */
    public static void handleStatStartOfApp(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE);
        // The run counter only grows. Runs 2 and 3 send their Adjust tokens, every other run sends
        // none, and an empty token is skipped.
        int runs = prefs.getInt(KEY_NUMBER_OF_RUNS, 0) + 1;
        prefs.edit().putInt(KEY_NUMBER_OF_RUNS, runs).apply();
        String token = runs == 2 ? StatsConstants.ADJUST_2ND_RUN_TOKEN : runs == 3 ? StatsConstants.ADJUST_3RD_RUN_TOKEN : null;
        if (!TextUtils.isEmpty(token)) {
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }

    /**
     * Reads the consent given through the consent module into CommonsBase for the ad code.
     */
    public static void handleAppConsentOnStart() {
        // Values are copied only once the consent module needs no more answers; otherwise the
        // previous values stay.
        if (CommonsBase.sAppConsent != null && !CommonsBase.sAppConsent.needUserConsents()) {
            CommonsBase.sConsentString = CommonsBase.sAppConsent.getConsentString();
            CommonsBase.sPurposeConsent = CommonsBase.sAppConsent.getPurposeConsents();
        }
    }

    /**
     * Default page url sent to OnePlusX: the main home page.
     */
    public static String getOnePlusXDefaultUrl() {
        return Commons.HARD_CODED_URLS[0];
    }

    // ------------------------------------------------------------------ Other apps, mail, share

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package answers, launchable or not; an unknown package throws and
            // gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openOrInstallApp(Context context, String packageName) {
        // A null launch intent, for a package that is missing or has no launcher activity, leads
        // to its store page instead.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(context, launch);
        } else {
            openGooglePlay(context, packageName);
        }
    }

    public static void openGooglePlay(Context context, String packageName) {
        try {
            // The store app is tried without the helper so its ActivityNotFoundException reaches
            // this catch. Without a store app, the web page opens in a browser; if that also
            // fails, the failure is only logged.
            context.startActivity(withTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))));
        } catch (ActivityNotFoundException e) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openBrowser(Context context, String url) {
        // A null context or empty url does nothing.
        if (context != null && !TextUtils.isEmpty(url)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static Intent buildSimpleShareIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        }
    }

    public static void sendMail(Context context, String[] recipients, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: lets only mail apps answer, and the chooser uses the
        // subject as its title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(context, Intent.createChooser(intent, subject));
    }

    /**
     * Mail to the app's contact address; the app version and device are appended to the body.
     */
    public static void sendContactMail(Context context, String subject, String body) {
        if (context == null) {
            return;
        }
        // The body, a blank line, then a "--" signature with app name, version, Android release,
        // maker and model. A null body keeps only the signature.
        String text = (body != null ? body + "\n\n" : "") + "--\n" + CommonsBase.sUserAgentAppName + " " + CommonsBase.VERSION_NAME
                + "\nAndroid " + Build.VERSION.RELEASE + " - " + Build.MANUFACTURER + " " + Build.MODEL;
        sendMail(context, new String[]{CONTACT_MAIL}, subject, text);
    }

    private static Intent withTask(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK or the
        // system throws; an activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            // A missing handler is logged and swallowed, so callers get no signal that nothing
            // opened.
            context.startActivity(withTask(context, intent));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
        }
    }
}
