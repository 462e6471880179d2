/*
 * Gathers app-level helpers for analytics and home-screen widgets. It derives Firebase user
 * properties from stored preferences, saved data and placed widgets, and reports exceptions to
 * Crashlytics. It also forwards Play subscription purchases to Adjust using cached price details.
 * When the widget service is not running, it asks each placed widget of the two providers to
 * refresh. setFirebaseUserProperties ties several of these together by calling the widget check
 * and the push topic builder.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.helper.SubscriptionInfo;
import fr.fentefen.lefigarov3.data.stats.FirebaseStats;
import fr.fentefen.lefigarov3.data.widget.WidgetFlipperImage;
import fr.fentefen.lefigarov3.data.widget.WidgetFlipperImageMedium;
import fr.fentefen.lefigarov3.data.widget.WidgetService;

import java.util.ArrayList;
import java.util.List;

public class Utils extends UtilsBase {
    /**
     * Widget providers checked by both isWidgetActivated and startWidgetServicesIfNeeded, so a
     * provider added here is covered by both.
     */
    private static final Class[] WIDGET_CLASSES = {
            WidgetFlipperImage.class,
            WidgetFlipperImageMedium.class
    };

    /**
     * Builds a pipe-separated list of topic codes from preferences, and missing switches count as
     * on. A fresh install with no saved authors or tags yields 04|11|12, and a null context yields
     * an empty string.
     */
    public static String getPushFirebaseUserProperty(final Context context) {
        List<String> topicsList = new ArrayList<String>();
        if (context != null) {
            final SharedPreferences pref = context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
            if (pref.getBoolean("com.lefigaro.recipe.settings.notifications.gazette", true)) {
                topicsList.add("04");
            }
            SharedPreferences prefs = context.getSharedPreferences("com.lefigaro.recipe.author_save_new", Context.MODE_PRIVATE);
            // Codes 08 and 09 are added when the matching preference file holds at least one
            // entry, whatever its value.
            if (prefs.getAll() != null && prefs.getAll().size() > 0) {
                topicsList.add("08");
            }
            prefs = context.getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE);
            if (prefs.getAll() != null && prefs.getAll().size() > 0) {
                topicsList.add("09");
            }
            if (pref.getBoolean("com.lefigaro.recipe.settings.notifications.weekly", true) == true) {
                topicsList.add("11");
            }
            if (pref.getBoolean("com.lefigaro.recipe.settings.notifications.news", true) == true) {
                topicsList.add("12");
            }
        }
        return TextUtils.join("|", topicsList);
    }

    /**
     * Prints the trace and records a non-fatal report in Crashlytics; the exception is not
     * rethrown.
     */
    public static void handleException(Exception e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    private static boolean isMyServiceRunning(final Context context, final Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Passing Integer.MAX_VALUE asks for every running service the system reports. Any
            // exception is reported and the service is treated as not running.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.handleException(e);
        }
        return false;
    }

    public static boolean isWidgetActivated(final Context context) {
        for (final Class cls : Utils.WIDGET_CLASSES) {
            // Returns true as soon as either provider has at least one placed widget instance.
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, cls)).length > 0) {
                return true;
            }
        }
        return false;
    }

    public static void startWidgetServicesIfNeeded(final Context context) {
        // Acts only when the service is not found among running services. It then asks each placed
        // widget of each provider to refresh its collection view with id widget_view.
        if (!isMyServiceRunning(context, WidgetService.class)) {
            for (final Class cls : Utils.WIDGET_CLASSES) {
                if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, cls)).length > 0) {
                    for (int id : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, cls))) {
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
                                id, R.id.widget_view);
                    }
                }
            }
        }
    }

    public static void sendAdjustSubscription(final Purchase purchase) {
        // Every link of this chain must be present, and the first SKU must have cached
        // SubscriptionInfo; otherwise nothing is sent. Only the first SKU of a multi-SKU purchase
        // is tracked.
        if (null != purchase && null != purchase.getSkus() && purchase.getSkus().size() > 0 && null != purchase.getSkus().get(0) &&
                null != CommonsBase.sSubscriptionInfo && null != CommonsBase.sSubscriptionInfo.get(purchase.getSkus().get(0))) {
            // Get details in cache
            final SubscriptionInfo subscriptionInfo = CommonsBase.sSubscriptionInfo.get(purchase.getSkus().get(0));
            // Create subscription object
            final AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                    subscriptionInfo.getLongPrice(),
                    subscriptionInfo.getCurrency(),
                    purchase.getSkus().get(0),
                    purchase.getOrderId(),
                    purchase.getSignature(),
                    purchase.getPurchaseToken());
            // Purchase time is set separately because the constructor above takes no such
            // parameter.
            subscription.setPurchaseTime(purchase.getPurchaseTime());
            // Track subscription
            Adjust.trackPlayStoreSubscription(subscription);
        }
    }

    public static void setFirebaseUserProperties(Context _context, FirebaseAnalytics _firebaseAnalytics)
    {
        // If either argument is null, all four properties are skipped.
        if (_context == null || _firebaseAnalytics == null) {
            return;
        }
        // The boolean properties are sent as the strings true or false. pushEnabled carries the
        // topic list instead of a boolean.
        FirebaseStats.setSingleUserProperty(_context, _firebaseAnalytics, "maUne", String.valueOf(ArticleDirectDatabase.isThereAnyMauUneCategory(_context)));
        FirebaseStats.setSingleUserProperty(_context, _firebaseAnalytics, "HasFavorite", String.valueOf(ArticleDirectDatabase.getNumberOFavouriteArticles(_context) > 0));
        FirebaseStats.setSingleUserProperty(_context, _firebaseAnalytics, "hasWidget", String.valueOf(Utils.isWidgetActivated(_context)));
        FirebaseStats.setSingleUserProperty(_context, _firebaseAnalytics, "pushEnabled", Utils.getPushFirebaseUserProperty(_context));
    }

    public static boolean isTabletVersion(double devicePhysicalSize) {
        // The threshold is inclusive: 8.0 counts as a tablet, and 7.9 does not.
        return (devicePhysicalSize >= 8);
    }

}
