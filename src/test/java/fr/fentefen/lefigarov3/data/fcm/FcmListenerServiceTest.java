/*
 * Robolectric tests of push handling. Each push is built as FCM hands a data message to the app: a
 * RECEIVE intent with message id, sender topic, send time and data extras, given to handleIntent
 * of a freshly created FcmListenerService. Results are read from the shadow notification manager,
 * and a notification's content intent is started to see which screen it opens. The cases cover an
 * article push with a picture, stale, duplicate and switched-off pushes, an unknown format versus
 * a category push, and a webview push with no URL. Native graphics mode lets the push picture be
 * decoded into a real bitmap.
 */
package fr.fentefen.lefigarov3.data.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Pushes as FCM hands them to the app; pictures are decoded for real, as in the start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FcmListenerServiceTest {

    /**
     * The same article URL is used by several pushes; the duplicate case relies on two pushes
     * sharing it and their send time.
     */
    private static final String MOUSSE = "https://magazine.newspaper.example/cuisine/desserts/mousse-au-chocolat";

    /** A data message as FCM hands it to the app's messaging service. */
    private static void deliver(long sentAtSeconds, String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Each delivery gets a random message id, so two deliveries never share one.
        message.putExtra("google.message_id", UUID.randomUUID().toString());
        message.putExtra("from", "/topics/graphql_cuisine_general");
        // The send time goes in as seconds, written as a string.
        message.putExtra("timestamp", String.valueOf(sentAtSeconds));
        // Data comes as alternating key and value arguments; ("format", "article") becomes the
        // extra format=article. An odd count runs past the end of the array.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(FcmListenerService.class).create().get().handleIntent(message);
    }

    private static long now() {
        // Seconds, to match the send time passed to deliver.
        return System.currentTimeMillis() / 1000;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Fails with the channel id when the notification's channel is not registered.
     */
    private static void assertShowable(Notification n) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("no channel " + n.getChannelId() + ": Android 8+ would not show it", manager.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void recipePushShowsANotificationWithItsPictureThatOpensTheRecipe() throws Exception {
        Device device = new Device();
        // Sent a minute ago; the picture is served by the test server named in the GRAPHQL_SERVER
        // property.
        deliver(now() - 60, "format", "article", "url", MOUSSE, "title", "Dessert du jour", "message", "La mousse de Claire",
                "image", System.getProperty("GRAPHQL_SERVER") + "images/abc123.png");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertShowable(n);
        // The push picture ends up as the notification's large icon.
        assertNotNull("the push's picture", n.getLargeIcon());
        assertEquals("Dessert du jour", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("La mousse de Claire", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        device.start(shadowOf(n.contentIntent).getSavedIntent()).tap("Tout accepter");
        assertEquals(ArticleActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }

    @Test
    public void staleDuplicateOrSwitchedOffPushesShowNothing() throws Exception {
        new Device();
        // A push sent nine hours ago shows no notification.
        deliver(now() - 9 * 3600, "format", "article", "url", MOUSSE, "message", "trop vieux");
        assertEquals(0, notifications().size());

        long sentAt = now();
        deliver(sentAt, "format", "article", "url", MOUSSE, "message", "une seule fois");
        // Same send time and URL as the previous push: only the first is shown, and it keeps its
        // own text.
        deliver(sentAt, "format", "article", "url", MOUSSE, "message", "doublon");
        assertEquals(1, notifications().size());
        assertEquals("une seule fois", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Turning off the notifications setting stops the next push; it uses another recipe URL so
        // it cannot count as a duplicate, and the count stays at 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.lefigaro.recipe.settings", 0).edit()
                .putBoolean("com.lefigaro.recipe.settings.notifications", false).commit();
        deliver(now(), "format", "article", "url", "https://magazine.newspaper.example/cuisine/plats/quiche-lorraine", "message", "coupé");
        assertEquals(1, notifications().size());
    }

    @Test
    public void categoryPushOpensTheSectionAndUnknownFormatsAreDropped() throws Exception {
        Device device = new Device();
        // A "match" format push shows nothing in this app.
        deliver(now(), "format", "match", "matchId", "12", "mainCompetition", "ligue", "message", "pas dans cette appli");
        assertEquals(0, notifications().size());

        // A push with no format but a categoryId shows a notification whose intent opens the
        // section screen.
        deliver(now(), "categoryId", "3", "title", "Desserts", "message", "Nos desserts d'automne");
        assertEquals(1, notifications().size());
        device.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
    }

    @Test
    public void webviewPushNeedsNoUrl() throws Exception {
        new Device();
        deliver(now(), "format", "webview", "title", "Concours", "message", "Gagnez un livre de recettes");
        assertEquals(1, notifications().size());
        assertEquals("Gagnez un livre de recettes", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
