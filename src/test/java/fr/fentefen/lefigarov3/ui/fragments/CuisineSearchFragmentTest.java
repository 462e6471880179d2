/*
 * Tests the search tab against the content server. That server's "queries" path lists every
 * GraphQL operation it received, and searches() filters them down to search texts, so tests can
 * prove what was or was not sent. searchTab starts MainActivity, accepts consent only if it is
 * asked, and opens the tab. It keeps the device in a field so leaveApp can close the app after
 * each test, and the next test then starts without the previous results.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search tab. */
@RunWith(RobolectricTestRunner.class)
public class CuisineSearchFragmentTest {

    /** The texts the content server was asked to search for, oldest first. */
    private static List<String> searches() throws Exception {
        // Texts are kept in the order the server lists them; section loads and other operations
        // are skipped.
        List<String> out = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(new URL(System.getProperty("GRAPHQL_SERVER") + "queries").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement q : JsonParser.parseReader(in).getAsJsonArray()) {
                if (q.getAsJsonObject().get("operation").getAsString().equals("search")) {
                    // The searched text is the "query" entry of the operation's variables.
                    out.add(q.getAsJsonObject().getAsJsonObject("variables").get("query").getAsString());
                }
            }
        }
        return out;
    }

    /**
     * Set by searchTab and by suggestedTagSearchesIt. It stays null when a test fails before
     * starting a device, and leaveApp then does nothing.
     */
    private Device device;

    private Device searchTab() throws Exception {
        device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // find returns null when the consent prompt was already accepted, so it is tapped only
        // when shown.
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        return device.tap("tab_search");
    }

    /** The user leaves the app (the search results are dropped with the search tab), so the next test starts without them. */
    @After
    public void leaveApp() throws Exception {
        // Stops after three backs, or sooner once the device reports the app closed.
        for (int i = 0; i < 3 && device != null && !device.closed(); i++) device.back();
    }

    @Test
    public void searchListsTheServerMatchesAndOpensOne() throws Exception {
        Device device = searchTab().type("tatin");
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Tarte Tatin"));
        assertFalse(texts.toString(), texts.contains("Mousse au chocolat"));

        device.tap("Tarte Tatin");
        assertEquals(ArticleActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("8 pommes"));
    }

    @Test
    public void fewerThanThreeLettersSearchNothingAndClearTheResults() throws Exception {
        Device device = searchTab().type("tatin");
        assertTrue(device.texts().toString(), device.texts().contains("Tarte Tatin"));

        // Two letters clear the results shown for "tatin", and the server log proves "ta" was
        // never sent.
        device.type("ta");
        assertFalse(device.texts().toString(), device.texts().contains("Tarte Tatin"));
        assertFalse(searches().toString(), searches().contains("ta"));
    }

    @Test
    public void quickTypingSearchesOnlyTheLastText() throws Exception {
        Device device = searchTab();
        // The text is set directly on the field twice, with no settling in between, so both
        // changes land before any search can run.
        EditText field = (EditText) device.find("search_edit_text");
        field.setText("soupe");
        field.setText("potimarron");
        device.settle(3);
        assertTrue(device.texts().toString(), device.texts().contains("Velouté de potimarron"));
        assertTrue(searches().toString(), searches().contains("potimarron"));
        // Only the last text reaches the server: "soupe" never appears in the log.
        assertFalse(searches().toString(), searches().contains("soupe"));
    }

    @Test
    public void suggestedTagSearchesIt() throws Exception {
        device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        // Pending jobs run before the tab opens; tapping the "Pommes" tag then searches it like
        // typed text.
        device.runJobs().tap("tab_search").tap("Pommes");
        assertTrue(device.texts().toString(), device.texts().contains("Tarte Tatin"));
        assertFalse(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }

    @Test
    public void noMatchSaysSo() throws Exception {
        Device device = searchTab().type("pizza");
        assertTrue(device.texts().toString(), device.texts().contains("Aucun résultat pour cette recherche"));
    }

    @Test
    public void offlineSearchFindsTheRecipesAlreadyStored() throws Exception {
        Device device = searchTab();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app offline; the search must then match only recipes
        // already stored on the device.
        shadowOf(cm).setActiveNetworkInfo(null);
        device.type("chocolat");
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
        assertFalse(device.texts().toString(), device.texts().contains("Tarte Tatin"));
        // An offline search without a match shows the same message as an online one.
        device.type("pizza");
        assertTrue(device.texts().toString(), device.texts().contains("Aucun résultat pour cette recherche"));
    }
}
