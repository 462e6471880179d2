/*
 * Handles two extra actions, chosen by the int in Intent.EXTRA_TEXT, and passes every other value
 * to the parent receiver. Action 4 adds or removes a programme id in a private preferences file
 * that works as a set of followed programmes. Action 5 parses a JSON alarm and posts it as a
 * notification; BroadcastOtherService sends that JSON unchanged as the "data" extra when its alarm
 * fires.
 */
package fr.fentefen.lefigarov3.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.model.program.BroadcastAlarm;

/**
 * Adds the TV programme actions of a push: following a programme (code 4) and showing the
 * reminder set by BroadcastOtherService when the broadcast starts (code 5).
 */
public class BroadcastBackgroundUpdateReceiver extends BackgroundUpdateReceiver {

    public static final int FOLLOW_PROGRAM = 4;
    public static final int SHOW_BROADCAST_ALARM = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives type 0, so it falls through to super.onReceive.
        int type = intent != null ? intent.getIntExtra(Intent.EXTRA_TEXT, 0) : 0;
        if (type == FOLLOW_PROGRAM) {
            long programId = intent.getLongExtra("program_id", 0);
            // getLongExtra returns 0 when the extra is absent, so a missing id writes nothing.
            if (programId != 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences("com.lefigaro.recipe.favourite_programs",
                        Context.MODE_PRIVATE).edit();
                if (intent.getBooleanExtra("is_favourite", false)) {
                    // The key is the id as decimal text, and only its presence matters: following
                    // stores true, while unfollowing removes the key instead of storing false.
                    editor.putBoolean(String.valueOf(programId), true);
                } else {
                    editor.remove(String.valueOf(programId));
                }
                editor.apply();
            }
        } else if (type == SHOW_BROADCAST_ALARM) {
            String data = intent.getStringExtra("data");
            BroadcastAlarm alarm = TextUtils.isEmpty(data) ? null : CommonsLowerBase.sGson.fromJson(data, BroadcastAlarm.class);
            // Nothing is posted for missing or empty data, or for an alarm without a message.
            if (alarm != null && !TextUtils.isEmpty(alarm.getMessage())) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "news_channel_notifications")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(alarm.getMessage())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(alarm.getMessage()))
                        .setAutoCancel(true);
                // The notification id is the programme id cast to int, so a second alarm for the
                // same programme replaces the first notification.
                NotificationManagerCompat.from(context).notify((int) alarm.getProgramId(), builder.build());
            }
        } else {
            super.onReceive(context, intent);
        }
    }
}
