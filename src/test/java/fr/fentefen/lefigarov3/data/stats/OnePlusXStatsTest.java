/*
 * Drives the app from launch through consent and onboarding to a recipe, and checks on the
 * audience server that the SDK's init event and both page views arrived. events() fetches the
 * server's whole event list over HTTP on each call. waitForEvent polls that list while app time
 * passes. The article screen must then hold an audience answer that mentions the home page.
 * ADS_ENABLED has to be set before launch, because the stats start with the first activity.
 */
package fr.fentefen.lefigarov3.data.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.fragments.ArticleFragment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Ope audience SDK as the app drives it (StatsManager → OnePlusXStats → Ope → the audience server). */
@RunWith(RobolectricTestRunner.class)
public class OnePlusXStatsTest {

    /** The events the audience server holds for the app's client id. */
    private static List<Map<String, Object>> events() throws Exception {
        // The endpoint comes from the ope.eventEndpoint system property, and its CUSTOMER
        // placeholder is replaced by the app name. If the property is unset, getProperty returns
        // null and replace throws a NullPointerException.
        URL url = new URL(System.getProperty("ope.eventEndpoint").replace("CUSTOMER", "YOUR_OPE_APP_NAME"));
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Gson reads a JSON array of objects into maps; any JSON number comes back as a
            // Double.
            return new Gson().fromJson(in, new TypeToken<List<Map<String, Object>>>() {}.getType());
        }
    }

    private static Map<String, Object> waitForEvent(Device device, String key, String value) throws Exception {
        // The server is polled up to 20 times, with one settled second after each pass, the last
        // one included. The first event in server order whose key equals the value is returned.
        for (int i = 0; i < 20; i++, device.settle(1)) {
            for (Map<String, Object> event : events()) if (value.equals(event.get(key))) return event;
        }
        // The list is fetched once more so the failure message shows what the server held at the
        // end.
        throw new AssertionError("no event with " + key + "=" + value + " in " + events());
    }

    @Test
    public void pageViewsReachTheServerAndTheAudienceComesBackToTheRecipe() throws Exception {
        // Ope runs only where ads run (OnePlusXStats checks ADS_ENABLED, which this flavour sets false at start-up):
        // turned on as those flavours do, before the first activity starts the stats.
        CommonsBase.ADS_ENABLED = true;
        Device device = new Device().launch();
        device.tap("Tout accepter").tap("Passer");

        waitForEvent(device, "ope_event_type", "initSdk");
        Map<String, Object> home = waitForEvent(device, "page_attr_pagecategory", "homepage");
        assertEquals("https://magazine.newspaper.example/cuisine", home.get("ope_item_uri"));

        device.tap("Mousse au chocolat");
        Map<String, Object> recipe = waitForEvent(device, "page_attr_page_title", "Mousse au chocolat");
        assertEquals("article", recipe.get("page_attr_pagecategory"));
        // The same user id on both page views shows that the SDK kept one identity between
        // screens.
        assertEquals(home.get("ope_user_id"), recipe.get("ope_user_id"));

        Map<String, String> audience = null;
        // Scans the top activity's fragments; if several ArticleFragments hold an audience, the
        // last one wins.
        for (Fragment f : ((FragmentActivity) device.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment && ((ArticleFragment) f).getOnePlusXAudience() != null) {
                audience = ((ArticleFragment) f).getOnePlusXAudience();
            }
        }
        assertNotNull(audience);
        // The map must have a "1plusX" entry, otherwise contains throws a NullPointerException;
        // the assertion message prints the whole map.
        assertTrue(audience.toString(), audience.get("1plusX").contains("homepage"));
    }
}
