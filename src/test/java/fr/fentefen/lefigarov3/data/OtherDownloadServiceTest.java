/*
 * Robolectric tests of two background tasks of OtherDownloadService, each queued by a static call
 * and then run with device.runServices. The first gives the messaging service a new FCM token,
 * asks for registration, and polls the push test server (PUSH_SERVER property plus "devices")
 * until the device id appears with its token, project and environment. The second checks that
 * hot-tag subscriptions keep a single tag per family in their own preferences file and remove it
 * on unsubscribe.
 */
package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.data.fcm.FcmListenerService;
import fr.fentefen.lefigarov3.launch.Device;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherDownloadServiceTest {

    /**
     * Reads the push server's registrations as one JSON object keyed by device id.
     */
    private static JsonObject pushDevices() throws Exception {
        try (InputStream in = new URL(System.getProperty("PUSH_SERVER") + "devices").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void theFcmTokenIsRegisteredWithThePushServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The secure ANDROID_ID is set so the registration shows up under "phone-42", the key
        // looked up below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-42");
        Device device = new Device();
        // FCM hands the app a new token
        Robolectric.buildService(FcmListenerService.class).create().get()
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));

        OtherDownloadService.getFcmToken(app);
        device.runServices();
        // Allows up to ten more passes of the device while the registration has not reached the
        // server.
        for (int i = 0; i < 10 && !pushDevices().has("phone-42"); i++) device.pass(1);
        JsonObject registration = pushDevices().getAsJsonObject("phone-42");
        assertEquals("fcm-token-1", registration.get("token").getAsString());
        assertEquals("cuisine", registration.get("project").getAsString());
        assertEquals("prod", registration.get("env").getAsString());
    }

    @Test
    public void oneHotTagIsKeptPerFamilyUntilUnsubscribed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device();
        // One key per hot-tag family, holding the tag currently subscribed in it.
        SharedPreferences saved = app.getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE);
        OtherDownloadService.subscribeToHotTag(app, "saison", "chocolat", true);
        // A second subscription in the same family replaces the first: chocolat then pommes leaves
        // only "pommes" under "saison", a single entry.
        OtherDownloadService.subscribeToHotTag(app, "saison", "pommes", true);
        device.runServices();
        assertEquals("pommes", saved.getString("saison", null));
        assertEquals(1, saved.getAll().size());

        // Passing false unsubscribes, which removes the family's key.
        OtherDownloadService.subscribeToHotTag(app, "saison", "pommes", false);
        device.runServices();
        assertFalse(saved.contains("saison"));
    }
}
