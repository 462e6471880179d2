/*
 * Tests the home tab's feed: its server recipes, the subscribe card, and reuse of the stored feed.
 * feedDownloads counts the section requests for the cuisine page in the content server's query
 * log. The third test compares that count across a close and a reopen.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SubscriptionLandingV1Activity;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's "À la une" recipe feed. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    /**
     * Starts MainActivity on the given device and accepts consent only if asked, so it also works
     * for a second start on the same device.
     */
    private static Device openApp(Device device) throws Exception {
        device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        return device;
    }

    /** How many times the content server was asked for the home section. */
    private static int feedDownloads() throws Exception {
        int count = 0;
        try (InputStreamReader in = new InputStreamReader(new URL(System.getProperty("GRAPHQL_SERVER") + "queries").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement q : JsonParser.parseReader(in).getAsJsonArray()) {
                // Only section operations whose url variable is the cuisine page count; other
                // sections and searches are ignored.
                if (q.getAsJsonObject().get("operation").getAsString().equals("section")
                        && q.getAsJsonObject().getAsJsonObject("variables").get("url").getAsString().equals("https://magazine.newspaper.example/cuisine")) count++;
            }
        }
        return count;
    }

    @Test
    public void feedListsTheServerRecipesAndOpensTheTappedOne() throws Exception {
        Device device = openApp(new Device());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));

        device.tap("Mousse au chocolat");
        assertEquals(ArticleActivity.class, device.top().getClass());
        // The ingredient line proves the article screen shows the recipe's own content.
        assertTrue(device.texts().toString(), device.texts().contains("200 g de chocolat noir"));
    }

    @Test
    public void nonPremiumReaderGetsTheSubscribeCard() throws Exception {
        Device device = openApp(new Device());
        // The subscribe card is reached by its view name and opens the subscription landing
        // screen.
        device.tap("hp_subscribe_cuisine_subscribe");
        assertEquals(SubscriptionLandingV1Activity.class, device.top().getClass());
    }

    @Test
    public void reopeningWithinFifteenMinutesShowsTheStoredFeedWithoutDownloading() throws Exception {
        Device device = openApp(new Device());
        int downloads = feedDownloads();
        // Back leaves MainActivity, and openApp starts it again on the same device right away.
        device.back();
        openApp(device);
        // An unchanged count means the reopened feed came from storage, not from a new section
        // request.
        assertEquals(downloads, feedDownloads());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }
}
