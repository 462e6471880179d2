/*
 * Extends the download service with action 4 of Intent.EXTRA_TEXT and sends any other intent to
 * the parent. Action 4 schedules a wake-up alarm at the start time of a broadcast described as
 * JSON. When the alarm fires, it sends the same JSON to BroadcastBackgroundUpdateReceiver as
 * action 5, and that receiver posts the notification.
 */
package fr.fentefen.lefigarov3.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.model.program.BroadcastAlarm;

/**
 * OtherDownloadService plus the TV programme reminder of a push (code 4): an alarm at the start
 * of the broadcast, shown by BroadcastBackgroundUpdateReceiver.
 */
public class BroadcastOtherService extends OtherDownloadService {

    public static final int SET_BROADCAST_ALARM = 4;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getIntExtra(Intent.EXTRA_TEXT, 0) == SET_BROADCAST_ALARM) {
            String data = intent.getStringExtra("data");
            BroadcastAlarm alarm = TextUtils.isEmpty(data) ? null : CommonsLowerBase.sGson.fromJson(data, BroadcastAlarm.class);
            // An alarm whose start time has already passed is dropped, so a late push schedules
            // nothing.
            if (alarm != null && alarm.getStartMillis() > System.currentTimeMillis()) {
                Intent showIntent = new Intent(this, BroadcastBackgroundUpdateReceiver.class);
                showIntent.putExtra(Intent.EXTRA_TEXT, BroadcastBackgroundUpdateReceiver.SHOW_BROADCAST_ALARM);
                showIntent.putExtra("data", data);
                // One alarm per broadcast: setting it again replaces the previous one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) intent.getLongExtra("broadcast_id", 0),
                        showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, alarm.getStartMillis(), pendingIntent);
            }
        } else {
            super.onHandleIntent(intent);
        }
    }
}
