/*
 * Tests the cookie consent notice. It is tested both at first start, which launches the app on a
 * fresh Device, and when reopened from the menu. After each choice the tests ask the consent
 * server what it stored for this device's user id, then check the app's consent object and the
 * StatsManager ad and partner flags, which must follow the choice.
 */
package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.utils.FenbelixAppConsent;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consent notice at first start and from the menu: the choice goes to the consent server and is remembered. */
@RunWith(RobolectricTestRunner.class)
public class ConsentNoticeTest {

    @Test
    public void acceptAllAtFirstStartIsSavedAndRememberedAtTheNextStart() throws Exception {
        // On a first launch no consent is stored, so the notice is the first thing shown.
        Device device = new Device().launch();
        assertTrue(device.texts().toString(), device.texts().contains("Vos choix en matière de cookies"));

        device.tap("Tout accepter");
        assertFalse(device.texts().toString(), device.texts().contains("Tout accepter"));
        // The set equals {ALLOWED} only if the server holds at least one entry and every purpose
        // and vendor entry is ALLOWED.
        assertEquals(Set.of("ALLOWED"), savedStatuses());
        assertTrue(CommonsBase.sAppConsent.consentGiven());

        // A new consent object over the same application reads only what was stored, the same way
        // the next start would.
        FenbelixAppConsent nextStart = new FenbelixAppConsent(RuntimeEnvironment.getApplication());
        assertTrue(nextStart.consentGiven());
        assertFalse(nextStart.needUserConsents());
    }

    @Test
    public void firstStartNoticeStaysUntilAChoiceAndTheMenuEntryShowsItAgainAndTheAdFlagsFollow() throws Exception {
        Device device = new Device().launch();
        assertFalse(CommonsBase.sAppConsent.consentGiven());
        // Pressing back must not close the notice before a choice is made.
        device.back();
        assertTrue(device.texts().toString(), device.texts().contains("Tout refuser"));

        device.tap("Tout accepter");
        assertEquals(Set.of("ALLOWED"), savedStatuses());
        // Accepting sets the ad consent value "0" and all partner flags to true.
        assertAdFlags("0", true);

        // The notice is reopened from the menu's privacy entry after skipping the welcome screen.
        device.tap("Passer").tap("Menu").tap("Confidentialité");
        assertTrue(device.texts().toString(), device.texts().contains("Tout refuser"));
        device.tap("Tout refuser");
        assertEquals(Set.of("DISALLOWED"), savedStatuses());
        assertTrue("an answer, even a refusal, is a given consent", CommonsBase.sAppConsent.consentGiven());
        // Refusing sets the ad consent value "1" and all partner flags to false, while consent
        // still counts as given.
        assertAdFlags("1", false);
    }

    /** The ad and partner flags follow what the user allowed, not only that the user answered. */
    private static void assertAdFlags(String adConsentValue, boolean partnersAllowed) {
        assertEquals(adConsentValue, StatsManager.sAdConsentValue);
        assertEquals(partnersAllowed, StatsManager.sCanUseAmazon);
        assertEquals(partnersAllowed, StatsManager.sCanUseFacebook);
        assertEquals(partnersAllowed, StatsManager.sCanUseTaboola);
    }

    /** The statuses of the purposes and vendors the consent server holds for this device. */
    private static Set<String> savedStatuses() throws Exception {
        // The server address comes from the appconsent.server property. The user id comes from the
        // app's consent object, so this must run after the app has created that object.
        URL url = new URL(System.getProperty("appconsent.server") + "consents?appKey=com.lefigaro.recipe&userId="
                + CommonsBase.sAppConsent.getUserId());
        JsonObject saved;
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            saved = JsonParser.parseReader(in).getAsJsonObject();
        }
        // A TreeSet drops duplicates, so many entries with the same status reduce to one element.
        Set<String> statuses = new TreeSet<>();
        for (String kind : new String[]{"consentables", "vendors"}) {
            // String.valueOf of a JSON string keeps its quotes, and replace strips them. A missing
            // status becomes the text "null".
            for (JsonElement e : saved.getAsJsonArray(kind)) statuses.add(String.valueOf(e.getAsJsonObject().get("status")).replace("\"", ""));
        }
        return statuses;
    }
}
