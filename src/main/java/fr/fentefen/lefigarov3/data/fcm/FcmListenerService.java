/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived hands the
 * payload map and sender to sendNotification. That method classifies the payload with
 * definePushType and drops repeats by checking keys kept in string sets in shared preferences. It
 * also drops messages at least 480 minutes old, then builds the tap intent through
 * createPushIntent and posts a notification with optional favourite, alarm or share actions and
 * downloaded images. The numeric push type from definePushType is what both methods branch on, and
 * it indexes the CommonsBase class and availability arrays. onNewToken stores each refreshed
 * registration token and asks the application to set messaging up again.
 */
package fr.fentefen.lefigarov3.data.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.model.program.BroadcastAlarm;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Runs as the Firebase messaging service: the platform calls onMessageReceived for each incoming
 * message and onNewToken when the registration token changes. The class holds no instance fields,
 * so nothing carries over between calls except what is written to shared preferences.
 */
public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Formats for the push_hour and push_date extras. For example, 14:05 gives 1405, and the date
     * is day, month and four-digit year run together with no separators. FastDateFormat is
     * immutable, so one static instance serves every message.
     */
    private static final FastDateFormat HOUR_FORMAT = FastDateFormat.getInstance("HHmm");
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("ddMMyyyy");

    /**
     * Prefixes for keys stored in the push_articles set. They keep article, horoscope and
     * conversation keys apart from the unprefixed page and webview keys and the bare timestamps
     * held in the same set.
     */
    private static final String ARTICLE_PREFIX = "article_";
    private static final String ASTRO_PREFIX = "astro_";
    private static final String CONVO_PREFIX = "convo_";

    /**
     * Builds the Intent a notification opens from the payload map. It returns null when
     * definePushType yields 0. Otherwise it returns an Intent aimed at the activity named in
     * CommonsBase.GCM_PUSH_CLASSES for that type, or, for type 10, at the payload uri. Any
     * exception while building is swallowed, so the caller gets whatever Intent existed by then,
     * or null if the class lookup itself failed.
     */
    public static Intent createPushIntent(Context context, Map<String, String> data) {
        Intent wrapped = null;
        try {
            long convoId = 0L;

            String articleTitle = data.get("title");
            String message = data.get("message");
            String categoryId = data.get("categoryId");
            String articleUrl = data.get("url");
            String programId = data.get("programId");
            String sign = data.get("astro_sign");
            String convoIdStr = data.get("convoId");
            // A convoId that is missing or not a number, such as abc or 12x, leaves convoId at 0;
            // only type 7 reads it.
            if (!TextUtils.isEmpty(convoIdStr)) {
                try {
                    convoId = Long.parseLong(convoIdStr);
                }
                catch (Exception e) {
                }
            }
            String typeRanking = data.get("type_ranking");

            // The type is computed again here from the payload, so this public method works on its
            // own; 0 means no known or available type and produces no intent.
            int definePushType = definePushType(data);
            if (definePushType == 0) {
                return null;
            }

            String activityClassToUse = CommonsBase.GCM_PUSH_CLASSES[definePushType];
            // The activity is found by appending the class name from CommonsBase.GCM_PUSH_CLASSES
            // to the activities package. A name that does not resolve throws
            // ClassNotFoundException, which is caught below, and the method then returns null.
            wrapped = new Intent(context, Class.forName("fr.fentefen.lefigarov3.ui.activities" + "." + activityClassToUse));

            // Type 1 is a plain article: the url goes in article_url, and articles_from is set to
            // 3, the same value type 9 puts in programs_from.
            if (definePushType == 1) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                wrapped.putExtra("article_url", articleUrl);
                wrapped.putExtra("articles_from", 3);
            }
            else if (definePushType == 9) {
                wrapped.setAction(Intent.ACTION_VIEW);
                // Types 9 and 2 carry their target as a data Uri, built by appending the programId
                // or categoryId as one more path segment to the base Uri from CommonsBase.
                wrapped.setData(CommonsBase.PROGRAM_APP_URI.buildUpon().appendPath(programId).build());
                wrapped.putExtra("programs_from", 3);
            }
            else if (definePushType == 2) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setData(CommonsBase.CATEGORY_APP_URI.buildUpon().appendPath(categoryId).build());
            }
            else if (definePushType == 4) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                // Type 4 (format page_v2) passes the url as gazette_url, with is_from_hp set to
                // false.
                wrapped.putExtra("gazette_url", articleUrl);
                wrapped.putExtra("is_from_hp", false);
            }
            else if (definePushType == 7) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                // convoId here is the parsed long; definePushType only picks type 7 when that
                // value is above 0.
                wrapped.putExtra("convo_id", convoId);
            }
            else if (definePushType == 5) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                wrapped.putExtra("url", articleUrl);
            }
            else if (definePushType == 10) {
                // Type 10 replaces the class-based Intent with a generic ACTION_VIEW Intent on the
                // payload uri, so the system chooses which activity handles it; definePushType
                // only picks this type when uri is non-empty.
                String uri = data.get("uri");
                wrapped = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                wrapped.putExtra("url", articleUrl);
            }
            else if (definePushType == 6) {
                String matchId = data.get("matchId");
                String competition = data.get("mainCompetition");
                String competitionId = data.get("competitionId");
                String hasCommentsStr = data.get("hasComments");
                // Type 6 sets no action or flags. Boolean.parseBoolean never throws and returns
                // true only for the text true in any letter case, so the start value of true is
                // always replaced: a missing or other hasComments value gives false.
                boolean hasComments = true;
                try {
                    hasComments = Boolean.parseBoolean(hasCommentsStr);
                }
                catch (Exception e) {
                }

                wrapped.putExtra("match_id", matchId);
                wrapped.putExtra("competition", competition);
                wrapped.putExtra("competition_id", competitionId);
                wrapped.putExtra("has_comments", hasComments);
            }
            else if (definePushType == 8) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                wrapped.putExtra("horoscope_sign", sign);
                wrapped.putExtra("horoscope_hp_info", "normal_daily");
            }
            else if (definePushType == 11) {
                wrapped.setAction(Intent.ACTION_VIEW);
                wrapped.setData(Uri.parse(context.getString(R.string.kiosk_deeplink)));
            }
            else if (definePushType == 3) {
                wrapped.putExtra("category_id", GraphQLCategories.UNCATEGORIZED);
                wrapped.putExtra("label", articleTitle);
                wrapped.putExtra("url", articleUrl);
                wrapped.putExtra("type_ranking", typeRanking);
            }

            // Every type gets these common extras last; the url extra is written with the same
            // articleUrl, so it matches any type-specific url put above.
            wrapped.putExtra("is_from_push", true);
            wrapped.putExtra("push_title", message);
            wrapped.putExtra("url", articleUrl);
        }
        catch (Exception e) {
        }

        return wrapped;
    }

    // Rules are checked in order, the first matching one defines the push type; unavailable types fall back to 0.
    private static int definePushType(Map<String, String> data) {
        // TextUtils.isEmpty treats null and the empty text alike, so a missing key and an empty
        // value lead to the same type.
        String articleUrl = data.get("url");
        String sign = data.get("astro_sign");
        String convoIdStr = data.get("convoId");
        String uri = data.get("uri");
        String categoryId = data.get("categoryId");
        String programId = data.get("programId");
        String timestamp = data.get("timestamp");
        String typeRanking = data.get("type_ranking");
        String articleFormat = data.get("format");
        String pushFormat = data.get("push_format");
        String articleTitle = data.get("title");
        String matchId = data.get("matchId");
        String competitionMain = data.get("mainCompetition");

        // An unparsable or missing convoId stays 0, which rules out type 7 below.
        long convoId = 0L;

        if (!TextUtils.isEmpty(convoIdStr)) {
            try {
                convoId = Long.parseLong(convoIdStr);
            }
            catch (Exception e) {
            }
        }

        // A categoryId wins over every other field: any payload with a non-empty categoryId is
        // type 2, whatever its format.
        int gcmMode = 0;
        if (!TextUtils.isEmpty(categoryId)) {
            gcmMode = 2;
        }
        else if (!TextUtils.isEmpty(articleUrl) && !TextUtils.isEmpty(typeRanking) && !TextUtils.isEmpty(articleTitle)
                 && !TextUtils.isEmpty(timestamp)) {
            // The ranking branch is taken as soon as url, type_ranking, title and timestamp are
            // all present, and then only format page_v1 gives type 3. With any other format the
            // later checks are skipped and the type stays 0; for example, those four fields with
            // format article give 0, not 1.
            if (!TextUtils.isEmpty(articleFormat) && articleFormat.equals("page_v1")) {
                gcmMode = 3;
            }
        }
        else {
            // Order matters in this chain because a payload can match several tests. Format
            // webview gives 5 even when a uri is present, and an article with a matchId stays 1. A
            // programId only counts when no earlier test matched. The kiosk test reads
            // push_format, not format.
            if (!TextUtils.isEmpty(articleUrl) && !TextUtils.isEmpty(articleFormat) && (articleFormat.equals("page_v2"))) {
                gcmMode = 4;
            }
            else if (convoId > 0 && !TextUtils.isEmpty(articleFormat) && (articleFormat.equals("convo"))) {
                gcmMode = 7;
            }
            else if (!TextUtils.isEmpty(articleFormat) && (articleFormat.equals("webview"))) {
                gcmMode = 5;
            }
            else if (!TextUtils.isEmpty(articleFormat) && (articleFormat.equals("uri") && !TextUtils.isEmpty(uri))) {
                gcmMode = 10;
            }
            else if (!TextUtils.isEmpty(articleUrl) && !TextUtils.isEmpty(articleFormat) && (articleFormat.equals("article"))) {
                gcmMode = 1;
            }
            else if (!TextUtils.isEmpty(matchId) && !TextUtils.isEmpty(competitionMain)) {
                gcmMode = 6;
            }
            else if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(articleFormat) && (articleFormat.equals("astro"))) {
                gcmMode = 8;
            }
            else if (!TextUtils.isEmpty(programId)) {
                gcmMode = 9;
            }
            else if (!TextUtils.isEmpty(pushFormat) && pushFormat.equals("kiosk")) {
                gcmMode = 11;
            }
        }

        // The type indexes CommonsBase.GCM_PUSH_CLASSES_AVAILABLE, so a type switched off there is
        // reported as 0 and treated as unknown by both callers.
        if (!CommonsBase.GCM_PUSH_CLASSES_AVAILABLE[gcmMode]) {
            gcmMode = 0;
        }

        return gcmMode;
    }

    /**
     * Decides whether a payload is shown and posts it. The message must pass, in order, a
     * type-specific duplicate check against stored keys, a non-empty message, the global
     * notification setting and an age under 480 minutes. It then records its key, builds intent,
     * actions and images, and notifies. Each rejection only logs through UtilsBase.logGCMInfo.
     * fromStr is the sender from RemoteMessage.getFrom and feeds the channel-name extra.
     */
    private void sendNotification(Map<String, String> data, String fromStr) {
        int notificationId;

        String sign = data.get("astro_sign");
        String convoId = data.get("convoId");
        String categoryId = data.get("categoryId");
        String message = data.get("message");
        String title = data.get("title");
        String timestamp = data.get("timestamp");
        String articleUrl = data.get("url");
        String imageUrl = data.get("image");
        String matchId = data.get("matchId");
        String competitionMain = data.get("mainCompetition");
        String source = data.get("push_source");
        String pushFormat = data.get("push_format");
        String pushId = data.get("push_id");
        String programId = data.get("programId");
        String broadcastId = data.get("broadcastId");
        String expectedStartTime = data.get("startTime");
        String expectedEndTime = data.get("endTime");

        String titleApp = getString(R.string.push_app_title);
        // The set returned by getStringSet must not be modified, so both stored sets are copied
        // before keys are added, and the copies are written back in full.
        Set<String> storedArticles = getSharedPreferences("com.lefigaro.recipe.data", 0).getStringSet("com.lefigaro.recipe.data.push_articles", new HashSet<>());
        Set<String> rankedArticles = new HashSet<>(storedArticles);
        Set<String> storedBroadcasts = getSharedPreferences("com.lefigaro.recipe.data", 0).getStringSet("com.lefigaro.recipe.data.push_broadcasts", new HashSet<>());
        Set<String> rankedBroadcast = new HashSet<>(storedBroadcasts);
        boolean rankedBefore = false;

        if (TextUtils.isEmpty(title)) {
            title = titleApp;
        }

        // the timestamp is part of the keys of already shown pushes, so it must not be null
        if (timestamp == null) {
            timestamp = "";
        }

        int pushType = definePushType(data);

        // For program pushes, rankedBefore acts as a block flag. It is true when program
        // notifications are turned off or the broadcastId was already seen, and false when no
        // broadcastId is given, so a program push without broadcastId never counts as a repeat.
        // Only type 9 reads it.
        if (!TextUtils.isEmpty(programId)) {
            if (getSharedPreferences("com.lefigaro.recipe.settings", 0).getBoolean("com.lefigaro.recipe.settings.notifications.programs", true)) {
                if (!TextUtils.isEmpty(broadcastId)) {
                    if (rankedBroadcast.contains(broadcastId)) {
                        rankedBefore = true;
                    }
                }
                else {
                    rankedBefore = false;
                }
            }
            else {
                rankedBefore = true;
            }
        }

        UtilsBase.logGCMInfo(this, "Message received: ", message + " " + fromStr);

        // Each type has its own duplicate key. Type 1 with url u and timestamp 1700 checks
        // article_u_1700, while type 8 checks astro_ plus sign and timestamp with no separator.
        // Type 3 checks the bare timestamp, and type 7 checks convo_ plus the raw convoId. Types
        // 2, 6, 10 and 11 are never checked. Type 0 fails every test and lands in the duplicate
        // branch.
        if (pushType == 1 && !rankedArticles.contains(ARTICLE_PREFIX + articleUrl + "_" + timestamp)
            || pushType == 9 && !rankedBefore || pushType == 3 && !rankedArticles.contains(timestamp)
            || pushType == 4 && !rankedArticles.contains(articleUrl + "_" + timestamp)
            || pushType == 8 && !rankedArticles.contains(ASTRO_PREFIX + sign + timestamp)
            || pushType == 7 && !rankedArticles.contains(CONVO_PREFIX + convoId) || pushType == 2
            || pushType == 6
            || (pushType == 5 && !rankedArticles.contains(articleUrl + "_" + timestamp)) || pushType == 10
            || pushType == 11) {

            // An empty message stops the push here, after the duplicate check and before the
            // settings check, so nothing is recorded for it.
            if (!TextUtils.isEmpty(message)) {
                long oldTimestamp = System.currentTimeMillis();
                long expStartMillis = 0L;
                long expEndMillis = 0L;

                // The global notifications switch defaults to on; when it is off the push returns
                // without being recorded as seen.
                if (!getSharedPreferences("com.lefigaro.recipe.settings", 0).getBoolean("com.lefigaro.recipe.settings.notifications", true)) {
                    UtilsBase.logGCMInfo(this, "Message not posted due to disabled pushes: " + articleUrl, message);
                    return;
                }

                // timestamp, startTime and endTime are read as seconds and scaled to milliseconds.
                // A value that does not parse keeps its default, which for the timestamp is the
                // current time, so such a push counts as zero minutes old.
                if (!TextUtils.isEmpty(timestamp)) {
                    try {
                        oldTimestamp = Long.parseLong(timestamp) * 1000L;
                    }
                    catch (Exception e) {
                    }
                }

                if (!TextUtils.isEmpty(expectedStartTime)) {
                    try {
                        expStartMillis = Long.parseLong(expectedStartTime) * 1000L;
                    }
                    catch (Exception e) {
                    }
                }

                if (!TextUtils.isEmpty(expectedEndTime)) {
                    try {
                        expEndMillis = Long.parseLong(expectedEndTime) * 1000L;
                    }
                    catch (Exception e) {
                    }
                }

                long diffInMilis = System.currentTimeMillis() - oldTimestamp;
                long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMilis);

                // Only pushes under 480 minutes (8 hours) old are shown. For example, a timestamp
                // 9 hours back gives 540 and is dropped, while a future timestamp gives a negative
                // age and passes.
                if (diffMinutes < 480L) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    Intent intent = createPushIntent(this, data);
                    // A null intent means definePushType gave 0 or building failed; the push is
                    // then dropped without a log entry.
                    if (intent == null) {
                        return;
                    }

                    // The sender becomes the push_channel_name extra. An empty sender or that
                    // fixed sender text gives Interne, and a topic sender loses its 8-character
                    // /topics/ prefix, so /topics/sport gives sport.
                    if (TextUtils.isEmpty(fromStr) || fromStr.equals("YOUR_FCM_SENDER_ID")) {
                        intent.putExtra("push_channel_name", "Interne");
                    }
                    else {
                        String fromClear = fromStr.startsWith("/topics/") ? fromStr.substring(8) : fromStr;
                        intent.putExtra("push_channel_name", fromClear);
                    }

                    // push_info joins id, source and format with underscores, so 42, app and
                    // article give 42_app_article, and it is only added when all three are
                    // present. The three raw values are added separately in every case, possibly
                    // as null.
                    if (!TextUtils.isEmpty(pushFormat) && !TextUtils.isEmpty(source) && !TextUtils.isEmpty(pushId)) {
                        intent.putExtra("push_info", pushId + "_" + source + "_" + pushFormat);
                    }

                    intent.putExtra("push_source", source);
                    intent.putExtra("push_id", pushId);
                    intent.putExtra("push_format", pushFormat);
                    // The hour and date extras use the device's default time zone and are skipped
                    // for a zero or negative timestamp or one that does not parse.
                    if (!TextUtils.isEmpty(timestamp)) {
                        try {
                            long finalTimestamp = Long.parseLong(timestamp) * 1000L;
                            if (finalTimestamp > 0) {
                                String dateToPush = HOUR_FORMAT.format(new Date(finalTimestamp));
                                String dateTimestamp = DATE_FORMAT.format(new Date(finalTimestamp));

                                intent.putExtra("push_hour", dateToPush);
                                intent.putExtra("push_date", dateTimestamp);
                            }
                        }
                        catch (Exception e) {
                        }
                    }

                    // Pushes default to the news channel; program, horoscope and match pushes
                    // switch to their own channel ids below.
                    String channelId = "news_channel_notifications";
                    String contentText = message;

                    // Each branch picks the notification id and records the key matching the
                    // duplicate check above, so a later push with the same id replaces the shown
                    // one. For type 1 the id is the url hash, so a newer push for the same article
                    // replaces the older notification even though its timestamp key differs.
                    if (pushType == 1) {
                        notificationId = articleUrl.hashCode();

                        // With CommonsBase.DEBUG set, article, page, conversation and webview keys
                        // are not recorded, so the same push can be shown again; horoscope and
                        // default keys are recorded in every build.
                        if (!CommonsBase.DEBUG) {
                            rankedArticles.add(ARTICLE_PREFIX + articleUrl + "_" + timestamp);
                            getSharedPreferences("com.lefigaro.recipe.data", 0).edit().putStringSet("com.lefigaro.recipe.data.push_articles", rankedArticles).apply();
                        }
                    }
                    else {
                        if (pushType == 9) {
                            notificationId = programId.hashCode();
                            channelId = "broadcast_channel_notifications";

                            if (!TextUtils.isEmpty(broadcastId)) {
                                rankedBroadcast.add(broadcastId);
                                // The broadcast id is written with commit, which writes
                                // synchronously, while every other key here uses apply.
                                getSharedPreferences("com.lefigaro.recipe.data", 0).edit().putStringSet("com.lefigaro.recipe.data.push_broadcasts", rankedBroadcast)
                                        .commit();

                                // A broadcast that has not started yet gets its start date,
                                // formatted by UtilsBase.getBroadcastFormattedDate, put in front
                                // of the message text.
                                if (expStartMillis > System.currentTimeMillis()) {
                                    String dateString = UtilsBase.getBroadcastFormattedDate(expStartMillis);
                                    contentText = dateString + " " + message;
                                }
                            }
                        }
                        else if (pushType == 2) {
                            notificationId = categoryId.hashCode();
                        }
                        else if (pushType == 4) {
                            notificationId = articleUrl.hashCode();

                            if (!CommonsBase.DEBUG) {
                                rankedArticles.add(articleUrl + "_" + timestamp);
                                getSharedPreferences("com.lefigaro.recipe.data", 0).edit().putStringSet("com.lefigaro.recipe.data.push_articles", rankedArticles)
                                        .apply();
                            }
                        }
                        else if (pushType == 7) {
                            // convoId here is still the raw string, so its hash gives the id, and
                            // the stored key uses the same raw text as the duplicate check.
                            notificationId = convoId.hashCode();

                            if (!CommonsBase.DEBUG) {
                                rankedArticles.add(CONVO_PREFIX + convoId);
                                getSharedPreferences("com.lefigaro.recipe.data", 0).edit().putStringSet("com.lefigaro.recipe.data.push_articles", rankedArticles)
                                        .apply();
                            }
                        }
                        else if (pushType == 8) {
                            notificationId = (ASTRO_PREFIX + sign + timestamp).hashCode();

                            channelId = "horoscope_channel_notifications";
                            rankedArticles.add(ASTRO_PREFIX + sign + timestamp);
                            getSharedPreferences("com.lefigaro.recipe.data", 0).edit()
                                    .putStringSet("com.lefigaro.recipe.data.push_articles", rankedArticles).apply();
                        }
                        else if (pushType == 5) {
                            // String.valueOf turns a null url into the text null, so a webview
                            // push without url still gets an id instead of throwing.
                            notificationId = String.valueOf(articleUrl).hashCode();

                            if (!CommonsBase.DEBUG) {
                                rankedArticles.add(articleUrl + "_" + timestamp);
                                getSharedPreferences("com.lefigaro.recipe.data", 0).edit().putStringSet("com.lefigaro.recipe.data.push_articles", rankedArticles)
                                        .apply();
                            }
                        }
                        else if (pushType == 6) {
                            // Match pushes use competition plus match id as the id and store no
                            // key, so each update for the same match replaces the shown
                            // notification.
                            notificationId = (competitionMain + "_" + matchId).hashCode();
                            channelId = "match_channel_notifications";
                        }
                        else {
                            // Types 3, 10 and 11 end here: the id comes from the timestamp text,
                            // and that text is stored, though only type 3 reads it back in the
                            // duplicate check.
                            notificationId = timestamp.hashCode();

                            rankedArticles.add(timestamp);
                            getSharedPreferences("com.lefigaro.recipe.data", 0).edit().putStringSet("com.lefigaro.recipe.data.push_articles", rankedArticles)
                                    .apply();
                        }
                    }

                    // A negative hash is moved up by Integer.MAX_VALUE, so -5 becomes 2147483642;
                    // the same id is then reused as request code for every PendingIntent of this
                    // notification.
                    if (notificationId < 0) {
                        notificationId = notificationId + Integer.MAX_VALUE;
                    }

                    // The request code equals the notification id, so pushes with different ids
                    // get separate PendingIntents. The update flag makes an equal intent under the
                    // same id carry the new extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificationBuilder;
                    notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.notification_icon).setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setContentText(contentText).setAutoCancel(true)
                            .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setColor(UtilsBase.getColor(getResources(), R.color.notification_color));

                    // When UtilsBase.hasOreo is false, lights, vibration and sound are set on the
                    // builder from the app settings; otherwise none of these settings are read
                    // here.
                    if (!UtilsBase.hasOreo()) {
                        notificationBuilder.setLights(UtilsBase.getColor(getResources(), R.color.notification_lights_color), 1000, 1000);

                        if (getSharedPreferences("com.lefigaro.recipe.settings", 0).getBoolean("com.lefigaro.recipe.settings.notifications.vibration", true)) {
                            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                        }
                        else {
                            // A pattern holding a single 0 gives no vibration time, so the
                            // notification does not vibrate.
                            notificationBuilder.setVibrate(new long[] {0});
                        }

                        // sound only between 6:00 and 22:00
                        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 6
                            && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 22) {
                            // Sound needs both the hour check and the sound setting to pass, so at
                            // 22:30 or 05:59 no sound is set whatever the setting; the sound is a
                            // raw resource addressed by its resource id.
                            if (getSharedPreferences("com.lefigaro.recipe.settings", 0).getBoolean("com.lefigaro.recipe.settings.notifications.sound", true)) {
                                notificationBuilder.setSound(Uri.parse("android.resource://com.lefigaro.recipe/" + R.raw.har));
                            }
                        }
                    }

                    // Types 1 and 9 get a favourites action. Type 1 sends the url to a service and
                    // type 9 sends the program id to a broadcast receiver, each with its own
                    // integer in EXTRA_TEXT. If the class cannot be found or programId does not
                    // parse, the action is left out.
                    PendingIntent notificationFavIntent = null;
                    if (pushType == 1) {
                        try {
                            Intent birtIntent = new Intent(getApplicationContext(), Class.forName("fr.fentefen.lefigarov3.data.ArticleDatabaseService"));
                            birtIntent.putExtra(Intent.EXTRA_TEXT, 30);
                            birtIntent.putExtra("url", articleUrl);

                            //here we use the same id as notification
                            notificationFavIntent = PendingIntent.getService(this, notificationId, birtIntent, PendingIntent.FLAG_IMMUTABLE);
                        }
                        catch (Exception e) {
                        }
                    }
                    else if (pushType == 9) {
                        try {
                            Intent followIntent = new Intent(getApplicationContext(), Class.forName("fr.fentefen.lefigarov3.data.BroadcastBackgroundUpdateReceiver"));
                            followIntent.putExtra(Intent.EXTRA_TEXT, 4);
                            followIntent.putExtra("program_id", Long.parseLong(programId));
                            followIntent.putExtra("is_favourite", true);

                            //here we use the same id as notification
                            notificationFavIntent = PendingIntent.getBroadcast(this, notificationId, followIntent, PendingIntent.FLAG_IMMUTABLE);
                        }
                        catch (Exception e) {
                        }
                    }

                    // The action is added both to the notification and to a WearableExtender, so
                    // it also shows on a paired watch.
                    if (notificationFavIntent != null) {
                        int iconId = R.drawable.favourites;
                        String title2 = getString(R.string.favorites);
                        NotificationCompat.Action action = new NotificationCompat.Action.Builder(iconId, title2, notificationFavIntent).build();

                        notificationBuilder.addAction(action);
                        notificationBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));
                    }

                    // The alarm action appears only for a program push with a broadcastId whose
                    // start and end are both still in the future; a missing start or end stays 0
                    // and fails this test. When the alarm action appears, no share action is
                    // added.
                    if (pushType == 9 && System.currentTimeMillis() < expStartMillis && System.currentTimeMillis() < expEndMillis
                        && !TextUtils.isEmpty(broadcastId)) {
                        try {
                            Intent alarmBroadcasts = new Intent(this, Class.forName("fr.fentefen.lefigarov3.data.BroadcastOtherService"));
                            alarmBroadcasts.putExtra(Intent.EXTRA_TEXT, 4);
                            alarmBroadcasts.putExtra("broadcast_id", Long.parseLong(broadcastId));
                            Gson gson = CommonsLowerBase.sGson;
                            // The alarm details travel as JSON of a BroadcastAlarm made with the
                            // shared Gson instance. A broadcastId or programId that is not a
                            // number throws before the action is added, and the catch leaves the
                            // notification without it.
                            String data2 = gson
                                    .toJson(new BroadcastAlarm(message, imageUrl, expStartMillis, expEndMillis, Long.parseLong(programId)));
                            alarmBroadcasts.putExtra("data", data2);

                            //here we use the same id as notification
                            PendingIntent notificationDownloadIntent = PendingIntent.getService(this, notificationId, alarmBroadcasts, PendingIntent.FLAG_IMMUTABLE);

                            int iconId = R.drawable.alarm_grey_light;
                            String title2 = getString(R.string.alarm);
                            NotificationCompat.Action action = new NotificationCompat.Action.Builder(iconId, title2, notificationDownloadIntent).build();

                            notificationBuilder.addAction(action);
                            notificationBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));
                        }
                        catch (Exception e) {
                        }
                    }
                    else {
                        // Every other push with a url gets a share action opening a chooser over
                        // the text and url from UtilsBase.buildSimpleShareIntent.
                        if (!TextUtils.isEmpty(articleUrl)) {
                            Intent shareIntent = Intent.createChooser(UtilsBase.buildSimpleShareIntent(contentText, articleUrl), getString(R.string.share_push_text));
                            PendingIntent notificationShareIntent = PendingIntent.getActivity(this, notificationId, shareIntent, PendingIntent.FLAG_IMMUTABLE);

                            notificationBuilder.addAction(R.drawable.sharenotification, getString(R.string.share), notificationShareIntent);
                        }
                    }

                    // Images are saved into the app's private push folder, which is passed to
                    // UtilsLowerBase.removeFiles with the value 7 before new files are written;
                    // file names come from URLUtil.guessFileName.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        File file = getApplicationContext().getDir("push", Context.MODE_PRIVATE);

                        UtilsLowerBase.removeFiles(file, 7);

                        // The large icon is a square of push_icon_size pixels; if the download
                        // returns null, the notification has no large icon.
                        int width = (int) getResources().getDimension(R.dimen.push_icon_size);
                        int height = width;
                        String name = URLUtil.guessFileName(imageUrl, null, null);
                        File imageFile = new File(file, name);
                        String urlFinal = UtilsBase.buildImageUrl(imageUrl, width, height, true, false);

                        if (UtilsBase.downloadAndSaveImage(urlFinal, imageFile, false) != null) {
                            Bitmap bitmap2 = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                            notificationBuilder.setLargeIcon(bitmap2);
                        }

                        // The big picture is skipped when UtilsBase.hasJellyBean is false or the
                        // image_disabled setting, off by default, is on.
                        if (UtilsBase.hasJellyBean() && !getApplicationContext().getSharedPreferences("com.lefigaro.recipe.settings", 0)
                                .getBoolean("com.lefigaro.recipe.settings.notifications.image_disabled", false)) {
                            // big picture sized to a part of the screen width
                            int imageWidthPerc = 70;
                            // The width is 70% of the normalized screen width and the height
                            // follows a 1.78 ratio, so a normalized width of 1080 gives 756 by
                            // 424. A successful download replaces the big-text style set on the
                            // builder earlier; otherwise that style stays.
                            int width2 = (int) ((float) UtilsBase.getNormalizedSize(UtilsBase.getScreenWidth(getApplicationContext())) * ((float) imageWidthPerc
                                                                                                                                     / 100f));
                            int height2 = (int) (width2 / 1.78f);
                            String name2 = URLUtil.guessFileName(imageUrl, null, null) + "_big";
                            File imageFile2 = new File(file, name2);
                            String urlFinal2 = UtilsBase.buildImageUrl(imageUrl, width2, height2, false, true);

                            if (UtilsBase.downloadAndSaveImage(urlFinal2, imageFile2, false) != null) {
                                Bitmap bitmap2 = BitmapFactory.decodeFile(imageFile2.getAbsolutePath());

                                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap2);
                                style.setBigContentTitle(title);
                                style.setSummaryText(contentText);

                                notificationBuilder.setStyle(style);
                            }
                        }
                    }
                    else {
                        // Without an image, the big-text style is set again, now with the title as
                        // its expanded title.
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(contentText));
                    }

                    // Posting happens only after the image downloads above have returned; the id
                    // decides whether an existing notification is replaced.
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    UtilsBase.logGCMInfo(this, "Message posted: " + articleUrl, contentText);
                }
                else {
                    UtilsBase.logGCMInfo(this, "Message not posted due to timestamp: " + articleUrl, message);
                }
            }
            else {
                UtilsBase.logGCMInfo(this, "Message not posted due to missing required fields: ", message);
            }
        }
        else {
            UtilsBase.logGCMInfo(this, "Message not posted due to duplicate articleId: ", articleUrl);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages are ignored when UtilsBase.areSystemNotificationEnabled reports notifications
        // off for the app, so nothing is recorded for them either.
        if (message == null || !UtilsBase.areSystemNotificationEnabled(getApplicationContext())) {
            return;
        }

        // Only the data map is read; any notification payload in the message is not used.
        Map<String, String> data = message.getData();
        sendNotification(data, message.getFrom());
    }

    @Override
    public void onNewToken(String newTokenString) {
        super.onNewToken(newTokenString);

        // The new token is stored together with Integer.MIN_VALUE under the version key, replacing
        // any earlier version value, before the application is asked to set messaging up again.
        SharedPreferences.Editor editor = getSharedPreferences("com.lefigaro.recipe.data", 0).edit();
        editor.putString("com.lefigaro.recipe.data.token", newTokenString).putInt("com.lefigaro.recipe.data.version", Integer.MIN_VALUE).apply();

        // The FCM re-initialisation only runs when the application implements
        // LeFenbelixApplicationInterface.
        if (getApplication() instanceof LeFenbelixApplicationInterface) {
            LeFenbelixApplicationInterface app = (LeFenbelixApplicationInterface) getApplication();
            app.initFcm();
        }
    }
}
