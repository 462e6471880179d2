package fr.fentefen.lefigarov3.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.firebase.FirebaseApp;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.launch.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notification settings: the daily recipe switch and a hot tag go to their FCM topics. With no Play services here,
 * FirebaseMessaging keeps the topic operations it has to send in its store; the app's process-wide FirebaseApp holds it,
 * so this class has one test.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private static String topicOperations() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }

    @Test
    public void dailyRecipeSwitchAndAHotTagGoToTheirTopics() throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer");
        device.runJobs().runServices(); // the hot tags sync the app schedules at its start
        device.tap("Menu").tap("Alertes");
        assertTrue(device.texts().toString(), device.texts().contains("Chocolat"));

        device.tap("settings_notifications_periodical_news_switch");
        assertFalse(device.top().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                .getBoolean("com.lefigaro.recipe.settings.notifications.news", true));
        assertTrue(topicOperations(), topicOperations().contains("U!" + CommonsBase.TOPICS_PREFIX + "graphql_cuisine_daily_recipe,"));

        View chocolate = (View) device.find("Chocolat").getParent();
        assertEquals("Désactivé: no tick", android.R.drawable.checkbox_off_background, Device.picture(chocolate.findViewById(R.id.mark)));
        device.tap("Chocolat");
        assertEquals("Activé: ticked", android.R.drawable.checkbox_on_background, Device.picture(chocolate.findViewById(R.id.mark)));
        assertFalse("sent when leaving the screen", topicOperations().contains("hottags_chocolat"));
        device.back().runServices();
        assertEquals("Chocolat", device.top().getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE)
                .getString("chocolat", null));
        assertTrue(topicOperations(), topicOperations().contains("S!" + CommonsBase.TOPICS_PREFIX + "graphql_cuisine_hottags_chocolat,"));
    }
}
