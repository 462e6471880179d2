/*
 * Sends analytics events and user properties to Firebase Analytics, and sends screen hits to a
 * Wysistat tracker. In debug, preprod or dev builds it also keeps a text log of everything sent.
 * initialize must run first: until it sets the shared FirebaseAnalytics instance, logEvent and
 * setGlobalProperties send nothing, though logScreenEvent still sends its Wysistat hit. Each event
 * goes through formatBundle, and that formatted copy is both logged and sent. setGlobalProperties
 * reads static app state from CommonsBase and merges roles and subscription names into one status,
 * which it also keeps in SUBSCRIPTION_STATUS. sendAdsDebugMail mails the collected log with the
 * newest entry first.
 */
package fr.fentefen.lefigarov3.data.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.wysistat.Wysistat;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.data.model.graphql.User;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static fr.fentefen.lefigarov3.CommonsBase.ADS_TOPIC_DATE_FORMAT;
import static fr.fentefen.lefigarov3.CommonsBase.ARTICLE_WS_DATA_FORMAT;
import static fr.fentefen.lefigarov3.CommonsBase.DEBUG;
import static fr.fentefen.lefigarov3.CommonsBase.IS_DEV;
import static fr.fentefen.lefigarov3.CommonsBase.IS_PREPROD;
import static fr.fentefen.lefigarov3.CommonsBase.SUBSCRIPTION_START_DATE_FORMAT;
import static fr.fentefen.lefigarov3.CommonsBase.sIsTabletVersion;
import static fr.fentefen.lefigarov3.CommonsBase.sPremiumLevelFromSubscription;
import static fr.fentefen.lefigarov3.CommonsBase.sPremiumSubscriptionStartDate;
import static fr.fentefen.lefigarov3.CommonsBase.sPremiumSubscriptionWithGoogleLevel;
import static fr.fentefen.lefigarov3.CommonsBase.sUser;
import static fr.fentefen.lefigarov3.CommonsBase.sUserAgentAppName;
import static fr.fentefen.lefigarov3.CommonsBase.sUserAgentAppVersion;
import static fr.fentefen.lefigarov3.utils.UtilsBase.getPremiumSubscriptionName;
import static fr.fentefen.lefigarov3.utils.UtilsBase.getSubscriptionPeriod;
import static fr.fentefen.lefigarov3.utils.UtilsBase.isLandscapeOrientation;
import static fr.fentefen.lefigarov3.utils.UtilsBase.sendMail;

/**
 * Function to send statistic events to WysiStat and analytics
 */
public class FirebaseStats {
    /**
     * Longest string value formatBundle keeps; a longer string is cut to its first 100 characters.
     */
    private static final int MAX_CHAR_VALUE = 100;
    private static final String[] FONT_SIZES = {"small", "normal", "big"};
    /**
     * Labels for the nightMode user property, indexed by the int saved in preferences; the default
     * index 1 gives "automatic".
     */
    private static final String[] NIGHT_MODE = {"alwaysDisabled", "automatic", "alwaysEnabled"};
    /**
     * Set by initialize; while it is null, logEvent and setGlobalProperties do nothing.
     */
    private static FirebaseAnalytics sFirebaseAnalytics = null;
    /**
     * Last status computed by setGlobalProperties; it is "pasAbonne" until then, and also whenever
     * no role or subscription name is found.
     */
    public static String SUBSCRIPTION_STATUS = "pasAbonne";

    /**
     * Filled only in DEBUG, preprod or dev builds, emptied by initialize, and read by
     * sendAdsDebugMail.
     */
    private static List<String> sDebugLogs = new ArrayList<>();

    /**
     * Builds one entry: a timestamp, the event name, then one "key: value" line per non-null
     * String parameter, so numbers and arrays are left out of the log.
     */
    public static void addDebugLogEvent(String eventName, Bundle params) {
        if (DEBUG || IS_PREPROD || IS_DEV) {
            StringBuilder log = new StringBuilder();
            log.append(ARTICLE_WS_DATA_FORMAT.format(new Date()) + "\n");
            log.append("Event name: " + eventName);
            if (params != null) {
                for (String key : params.keySet()) {
                    if ((params.get(key) != null) && (params.get(key) instanceof String)) {
                        log.append("\n" + key + ": " + params.get(key));
                    }
                }
            }
            log.append("\n\n");
            sDebugLogs.add(log.toString());
        }
    }

    /**
     * Unlike event entries, property entries carry no timestamp.
     */
    public static void addDebugLogUserProperty(String key, String value) {
        if (DEBUG || IS_PREPROD || IS_DEV) {
            sDebugLogs.add("\nUser property: " + key + " - " + value);
        }
    }

    /**
     * Returns null for null input, drops null values, and keeps Double, Long and Parcelable[]
     * values with their type; strings are cut to MAX_CHAR_VALUE, so a 150-character title is sent
     * as its first 100 characters.
     */
    private static Bundle formatBundle(Bundle params) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    if (params.get(key) instanceof String) {
                        if (((String) params.get(key)).length() < MAX_CHAR_VALUE) {
                            bundle.putString(key, params.get(key).toString());
                        } else {
                            bundle.putString(key, params.get(key).toString().substring(0, MAX_CHAR_VALUE));
                        }
                    } else if (params.get(key) instanceof Double) {
                        bundle.putDouble(key, params.getDouble(key));
                    } else if (params.get(key) instanceof Long) {
                        bundle.putLong(key, params.getLong(key));
                    } else if (params.get(key) instanceof Parcelable[]) {
                        bundle.putParcelableArray(key, params.getParcelableArray(key));
                    } else {
                        // Any other type becomes its toString() text, so an Integer 5 is sent as
                        // the string "5".
                        bundle.putString(key, params.get(key).toString());
                    }
                }
            }
        }
        return bundle;
    }


    /**
     * Clearing here means the debug log only holds entries recorded since the last initialize.
     */
    public static void initialize(Context context) {
        // Obtain the Firebase Analytics instance.
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        sDebugLogs.clear();
    }

    /**
     * The caller's bundle is replaced by the formatted copy before logging and sending, so the
     * debug log shows exactly what Firebase receives.
     */
    private static void logEvent(Context context, String event, Bundle params) {
        if (sFirebaseAnalytics != null) {
            params = formatBundle(params);
            addDebugLogEvent(event, params);
            sFirebaseAnalytics.logEvent(event, params);
        }
    }

    /**
     * Sends an "OpenPush" event. pushHour and pushDate are added as text only when both are
     * non-null, so if only one is given, neither is sent.
     */
    public static void logPushOpen(Context context, String pushTitle, String pushChannel,
                                   String pushSource, String pushFormat, String pushId,
                                   Object pushHour, Object pushDate, String pushUrl) {
        Bundle params = new Bundle();
        params.putString("pushTitle", pushTitle);
        params.putString("pushChannel", pushChannel);
        params.putString("pushSource", pushSource);
        params.putString("pushFormat", pushFormat);
        params.putString("pushId", pushId);
        params.putString("url", pushUrl);
        if (pushHour != null && pushDate != null) {
            params.putString("pushHour", pushHour.toString());
            params.putString("pushDate", pushDate.toString());
        }
        logEvent(context, "OpenPush", params);
    }

    /**
     * Wysistat is called first and does not depend on initialize; the Firebase event uses the
     * screen name as its event name.
     */
    public static void logScreenEvent(Context context, String screen, Bundle params) {
        logWysiStat(context, screen, params);
        logEvent(context, screen, params);
    }

    /**
     * Uses the bundle's "url" string as the page when it is non-empty, and the screen name
     * otherwise. Any exception while building or sending is caught here, so it never reaches the
     * caller.
     */
    private static void logWysiStat(Context context, String screen, Bundle params) {
        try {
            String url = screen;

            if (params != null) {
                if (!TextUtils.isEmpty(params.getString("url"))) {
                    url = params.getString("url");
                }
            }
            new Wysistat(context, "lefigaro_app", url).send();
        } catch (Exception e) {

        }
    }

    /**
     * The log is copied before it is reversed, so sDebugLogs keeps its order; entries are joined
     * without a separator because each event entry already ends with blank lines.
     */
    public static void sendAdsDebugMail(Context context) {
        String subject = "debug analytics " + ADS_TOPIC_DATE_FORMAT.format(new Date());
        ArrayList<String> reversedList = new ArrayList<>(sDebugLogs);
        Collections.reverse(reversedList);
        String text = sUserAgentAppName + " - " + sUserAgentAppVersion + "\n\n" + TextUtils.join("", reversedList);

        sendMail(context, new String[]{"debug@app.example"}, subject, text);
    }

    /**
     * Call again after login, subscription or setting changes, because every value is read from
     * static state at call time.
     */
    protected static void setGlobalProperties(Context context) {
        if (sFirebaseAnalytics != null) {
            setSingleUserProperty(context, sFirebaseAnalytics, "environnement", IS_PREPROD ? "preproduction" : "production");
            setSingleUserProperty(context, sFirebaseAnalytics, "deviceType", sIsTabletVersion ? "tablet" : "mobile");
            setSingleUserProperty(context, sFirebaseAnalytics, "screenOrientation", isLandscapeOrientation(context) ? "paysage" : "portrait");
            setSingleUserProperty(context, sFirebaseAnalytics, "Preprod", String.valueOf(IS_PREPROD));

            // Names for the two premium levels held in CommonsBase; the code below allows either
            // one to be empty.
            String subscriptionApp = getPremiumSubscriptionName(sPremiumSubscriptionWithGoogleLevel);

            String subscriptionBackEnd = getPremiumSubscriptionName(sPremiumLevelFromSubscription);
            String subscriptionFull = "";
            String role = null;

            // For a logged-out user, aId and fenbelixUserId are set to null, and userStatus
            // depends only on UtilsBase.isPremium().
            if (sUser != null) {
                setSingleUserProperty(context, sFirebaseAnalytics, "aId", sUser.getId());
                setSingleUserProperty(context, sFirebaseAnalytics, "fenbelixUserId", "" + sUser.getLegacyId());
                setSingleUserProperty(context, sFirebaseAnalytics, "userStatus", sUser.isPremium() ? "abonne" : "inscrit");
                role = sUser.getStatRoles();
            } else {
                setSingleUserProperty(context, sFirebaseAnalytics, "aId", null);
                setSingleUserProperty(context, sFirebaseAnalytics, "fenbelixUserId", null);
                setSingleUserProperty(context, sFirebaseAnalytics, "userStatus", UtilsBase.isPremium() ? "abonneNonEtendu" : "simpleInternaute");
            }

            // The status starts from the user's roles; each subscription name is then appended
            // after "_" unless it is already contained. Example: role "X", app name "Y", back-end
            // name "X" gives "X_Y".
            if (!TextUtils.isEmpty(role)) {
                subscriptionFull = role;
            }

            if (!TextUtils.isEmpty(subscriptionApp)) {
                if (!TextUtils.isEmpty(subscriptionFull)) {
                    // contains is a substring test, so a name that appears inside text already
                    // present is not appended again.
                    if (!subscriptionFull.contains(subscriptionApp)) {
                        subscriptionFull += "_" + subscriptionApp;
                    }
                } else {
                    subscriptionFull = subscriptionApp;
                }
            }

            if (!TextUtils.isEmpty(subscriptionBackEnd)) {
                if (!TextUtils.isEmpty(subscriptionFull)) {
                    if (!subscriptionFull.contains(subscriptionBackEnd)) {
                        subscriptionFull += "_" + subscriptionBackEnd;
                    }
                } else {
                    subscriptionFull = subscriptionBackEnd;
                }
            }

            // No role and no subscription name leaves the string empty, which becomes "pasAbonne".
            if (TextUtils.isEmpty(subscriptionFull)) {
                subscriptionFull = "pasAbonne";
            }
            SUBSCRIPTION_STATUS = subscriptionFull;
            setSingleUserProperty(context, sFirebaseAnalytics, "subscriptionStatus", subscriptionFull);

            setSingleUserProperty(context, sFirebaseAnalytics, "hasPremiumAccess", String.valueOf(UtilsBase.isPremium()));
            setSingleUserProperty(context, sFirebaseAnalytics, "loggedIn", sUser != null ? "true" : "false");
            // userRole sends the raw roles, unlike subscriptionStatus, which also merges in the
            // subscription names.
            setSingleUserProperty(context, sFirebaseAnalytics, "userRole", sUser != null ? sUser.getStatRoles() : null);
            // Notifications count as enabled when the flag has never been saved.
            SharedPreferences preferences = context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
            setSingleUserProperty(context, sFirebaseAnalytics, "registeredToPush",
                    String.valueOf(preferences.getBoolean("com.lefigaro.recipe.settings.notifications", true)));

            // The label comes from the font resource array at the index returned by
            // getFontSizeIndex.
            setSingleUserProperty(context, sFirebaseAnalytics, "fontSize", context.getResources().getStringArray(R.array.article_more_font)[UtilsBase.getFontSizeIndex(context)]);
            setSingleUserProperty(context, sFirebaseAnalytics, "nightMode", NIGHT_MODE[preferences.getInt("com.lefigaro.recipe.settings.night_mode", 1)]);
            // The start date is formatted only when it is positive; 0 or less sends null.
            setSingleUserProperty(context, sFirebaseAnalytics, "subscriptionDate", sPremiumSubscriptionStartDate>0?SUBSCRIPTION_START_DATE_FORMAT.format(sPremiumSubscriptionStartDate):null);
            setSingleUserProperty(context, sFirebaseAnalytics, "subscriptionPeriodicity", getSubscriptionPeriod());

            // An application class that implements the interface can add its own properties to the
            // same instance.
            if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) context.getApplicationContext()).setFirebaseUserProperties(sFirebaseAnalytics);
            }
        }
    }

    /**
     * Nothing is logged or sent when either the context or the analytics instance is null.
     */
    public static void setSingleUserProperty(Context context, FirebaseAnalytics firebaseAnalytics, String name, String value) {
        if (context != null && firebaseAnalytics != null) {
            addDebugLogUserProperty(name, value);
            firebaseAnalytics.setUserProperty(name, value);
        }
    }

    /**
     * Sends a Firebase event named after the category; unlike logScreenEvent, no Wysistat hit is
     * sent.
     */
    public static void logActionEvent(Context context, String category, Bundle data) {
        logEvent(context, category, data);
    }
}
