package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm of a recipe step timer fires the notification that leads back to the recipe. */
@RunWith(RobolectricTestRunner.class)
public class RecipeBackgroundUpdateReceiverTest {

    /** Opens the recipe and starts the timer of its timed step with the proposed time. */
    private static Device startStepTimer() throws Exception {
        // The explicit class name sends the deep link straight to ArticleActivity rather than
        // through intent resolution.
        Device device = new Device().start(new Intent(Intent.ACTION_VIEW, Uri.parse("cuisine://graphql_article/recette-mousse-au-chocolat"))
                .setClassName(RuntimeEnvironment.getApplication(), ArticleActivity.class.getName()));
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        // Tapping OK in the timer dialog accepts the proposed time as is.
        return device.tap("Lancer le minuteur").tap("recipe_set_timer_ok");
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    @Test
    public void timerAlarmShowsTheStepNotificationThatOpensTheRecipe() throws Exception {
        Device device = startStepTimer();
        // Peeking leaves the alarm scheduled; the test keeps it so it can fire it itself.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // 4 × 3,600,000 ms = 14,400,000 ms, four hours; the 10 s tolerance covers the time spent
        // between scheduling and this check.
        assertEquals(4 * 3600_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 10_000);

        shadowOf(alarms()).fireAlarm(alarm);
        device.settle(1);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Mousse au chocolat - Étape 3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must be registered, since Android shows nothing on a channel
        // that does not exist.
        assertNotNull("Android shows no notification without its channel", notificationManager().getNotificationChannel(notification.getChannelId()));

        // The saved intent is the one wrapped by the notification's PendingIntent; starting it
        // acts like tapping the notification.
        device.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(ArticleActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Mélangez les jaunes au chocolat, incorporez les blancs et réservez au frais."));
    }

    @Test
    public void alarmOfAStoppedTimerShowsNothing() throws Exception {
        Device device = startStepTimer();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The alarm captured before stopping is still fired below, so the stopped timer must be
        // noticed when the alarm arrives.
        device.tap("recipe_timer_top_close").tap("Arrêter");

        shadowOf(alarms()).fireAlarm(alarm);
        device.settle(1);
        assertEquals(0, notifications().size());
    }
}
