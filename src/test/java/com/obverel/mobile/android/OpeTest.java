/*
 * Robolectric tests of the event SDK's sending rules, run against a test event server whose
 * address comes from the ope.eventEndpoint system property. The same endpoint takes the SDK's
 * events and, when read, returns every event it received as a JSON list, so the tests check the
 * SDK only through what reached the server. waitForEvent polls that list while advancing the main
 * looper, because the SDK's work runs both on the main thread and in the background. One test
 * starts the SDK with stored TCF consent, then turns sending off and on around two tracked events.
 * The other drives DefaultEventSender directly to compare an HTTP 404 with a refused connection.
 */
package com.obverel.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverel.mobile.android.internal.misc.exceptions.OnePlusXException;
import com.obverel.mobile.android.internal.tracker.DefaultEventSender;
import com.obverel.mobile.android.internal.tracker.Event;
import com.obverel.mobile.android.public_.RemoteConfigDefaults;

import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's rules for sending events (consent, opt-out, rejected events), through its public API. */
@RunWith(RobolectricTestRunner.class)
public class OpeTest {
    /**
     * Client id given to Ope.start and written into the endpoint in place of CUSTOMER, so the
     * events read back are this client's.
     */
    private static final String CLIENT = "rules";

    /**
     * With no ope.eventEndpoint property, getProperty returns null and the replace call throws a
     * NullPointerException.
     */
    private static String endpoint() {
        return System.getProperty("ope.eventEndpoint").replace("CUSTOMER", CLIENT);
    }

    /**
     * Each call reads the whole list again with a plain GET. Gson maps untyped JSON numbers to
     * Double, which is why the assertions compare with 1.0 rather than 1.
     */
    private static List<Map<String, Object>> events() throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(endpoint()).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<List<Map<String, Object>>>() {}.getType());
        }
    }

    /** Lets the SDK's main-thread and background work run until the server holds an event of that type. */
    private static Map<String, Object> waitForEvent(String type) throws Exception {
        // At most 100 rounds; each advances the main looper's clock 100 ms and then sleeps 100 ms
        // of real time so background threads can reach the server, about 10 s of real waiting
        // before giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Map<String, Object> event : events()) if (type.equals(event.get("ope_event_type"))) return event;
            Thread.sleep(100);
        }
        // The failure message carries every event the server holds, to show what arrived instead.
        throw new AssertionError("no " + type + " event in " + events());
    }

    /** One method: the SDK keeps its start and preferences for the whole process, as on a phone. */
    @Test
    public void eventsCarryTheStoredConsentAndNoneGoOutWhileDisabled() throws Exception {
        // commit writes synchronously, so the TCF values are already stored when Ope.start reads
        // its preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "CPzTest0AAAA").commit();
        Ope.start(RuntimeEnvironment.getApplication(), CLIENT, false, new RemoteConfigDefaults("tcf2", null, null, null, null, null), false);
        Map<String, Object> init = waitForEvent("initSdk"); // started: the SDK has its remote config and user id
        assertEquals("a phone", "android", init.get("platform"));
        // The event tracked between disable and enable must never reach the server, even after
        // sending is turned back on.
        Ope.disable();
        Ope.trackEvent("while-disabled", Map.of(), Map.of(), true);
        Ope.enable();
        Ope.trackEvent("consent", Map.of(), Map.of(), true);

        Map<String, Object> event = waitForEvent("consent");
        // The stored int 1 for IABTCF_gdprApplies arrives as the JSON number 1, which Gson reads
        // as 1.0.
        assertEquals(1.0, event.get("gdpr"));
        assertEquals("CPzTest0AAAA", event.get("gdpr_consent"));
        // Searches the whole event log, so the check fails if the disabled event arrives under any
        // type.
        assertFalse(events().toString(), events().toString().contains("while-disabled"));
    }

    /**
     * Sends one event synchronously without the SDK's queue and returns the exception it throws;
     * if the send succeeds, the test fails.
     */
    private static Exception sendFails(String url) {
        try {
            new DefaultEventSender(new OkHttpClient(), new Gson()).sendEventSync(new Event(url, "view", Map.of(), 0));
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("taken as sent: " + url);
    }

    @Test
    public void refusedEventReportsItsHttpCodeButAnUnreachableServerDoesNot() throws Exception {
        // Swapping /event for /nothing gives a path the server answers with 404, which must come
        // back as the exception's error code.
        Exception refused = sendFails(endpoint().replace("/event", "/nothing"));
        assertEquals(404, ((OnePlusXException) refused).getErrorCode());
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // not an HTTP refusal: the queue keeps such an event for a later retry instead of dropping it
        assertFalse(sendFails("http://127.0.0.1:" + closedPort + "/event") instanceof OnePlusXException);
    }
}
