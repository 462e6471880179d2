/*
 * Turns a broadcast of type RECIPE_SHOW_ALARM into a notification that opens a recipe. onReceive
 * checks the type and article_id extras on the intent, then loads the timer saved as JSON in
 * shared preferences and parses it with Gson. It posts a high-priority notification only when the
 * saved timer's id equals the intent's article_id and the timer has a URL. Tapping the
 * notification opens MainDeeplinkActivity on that URL. Other code must write the extras and the
 * saved timer before the broadcast arrives.
 */
package fr.fentefen.lefigarov3.data

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import fr.fentefen.base.R
import fr.fentefen.lefigarov3.CommonsLowerBase
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer
import fr.fentefen.lefigarov3.ui.activities.MainDeeplinkActivity
import fr.fentefen.lefigarov3.utils.UtilsBase

class RecipeBackgroundUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // The type is an int stored under Intent.EXTRA_TEXT; a missing extra gives -1, which
            // matches no branch, so the broadcast is ignored.
            val notificationType = it.getIntExtra(Intent.EXTRA_TEXT, -1)
            when (notificationType) {
                RECIPE_SHOW_ALARM -> {
                    val articleId = it.getStringExtra("article_id")
                    // A null context or a null or empty article_id ends the handling with no
                    // notification.
                    if (context != null && articleId != null && articleId.isNotEmpty()) {
                        val sharedPrefs = context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                        // A missing or empty saved timer string also means no notification.
                        sharedPrefs?.getString("com.lefigaro.recipe.settings.recipe_timer", null)?.let { prefs ->
                            if (prefs.isNotEmpty()) {
                                // Any exception, whether malformed JSON from Gson or a failure
                                // while building or posting, is caught and dropped, so onReceive
                                // returns normally and nothing is shown.
                                try {
                                    // When the saved timer belongs to a different article than the
                                    // intent names, for example because another timer replaced it,
                                    // nothing is shown.
                                    CommonsLowerBase.sGson.fromJson(prefs, RecipeTimer::class.java)?.let { recipeTimer ->
                                        if (recipeTimer.id == articleId && recipeTimer.url.isNotEmpty()) {

                                            val notificationManager = NotificationManagerCompat.from(context)

                                            // ACTION_VIEW with the recipe URL as data is what
                                            // MainDeeplinkActivity receives when the notification
                                            // is tapped.
                                            val recipeIntent = Intent(context, MainDeeplinkActivity::class.java).apply {
                                                action = Intent.ACTION_VIEW
                                                data = Uri.parse(recipeTimer.url)
                                            }
                                            // url.hashCode() serves as both the notification id
                                            // and the PendingIntent request code, so a second
                                            // alarm for the same URL replaces the earlier
                                            // notification instead of adding one.
                                            val id = recipeTimer.url.hashCode()

                                            // Without FLAG_UPDATE_CURRENT, an existing
                                            // PendingIntent with the same request code and an
                                            // equal intent is reused as it stands.
                                            val recipeNotificationPendingIntent = PendingIntent.getActivity(context, recipeTimer.url.hashCode(), recipeIntent, PendingIntent.FLAG_IMMUTABLE)

                                            // With title "Soup" and step "Simmer", the text is
                                            // "Soup - Simmer"; a null or empty step leaves only
                                            // the title.
                                            var text = recipeTimer.title
                                            if (!recipeTimer.step.isNullOrEmpty()) {
                                                text += " - ${recipeTimer.step}"
                                            }
                                            // Posts on the channel id
                                            // "news_channel_notifications"; BigTextStyle shows the
                                            // full text when expanded, and auto-cancel removes the
                                            // notification once it is tapped.
                                            val builder = NotificationCompat.Builder(context, "news_channel_notifications")
                                                    .setSmallIcon(R.drawable.notification_icon)
                                                    .setContentTitle(context.getString(R.string.app_name))
                                                    .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                                                    .setContentText(text)
                                                    .setAutoCancel(true)
                                                    .setContentIntent(recipeNotificationPendingIntent)
                                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                                    .setColor(UtilsBase.getColor(context.resources, R.color.main_color))
                                            // The sound is set on the builder only when
                                            // UtilsBase.hasOreo() is false; from Android 8, the
                                            // notification channel decides the sound instead.
                                            if (!UtilsBase.hasOreo()) {
                                                builder.setSound(Uri.parse("android.resource://com.lefigaro.recipe/" + R.raw.har))
                                            }

                                            // Build the notification and display it
                                            notificationManager.notify(id, builder.build())
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Senders put this value under Intent.EXTRA_TEXT to request the recipe timer notification;
         * onReceive ignores every other value.
         */
        const val RECIPE_SHOW_ALARM = 1
    }
}
