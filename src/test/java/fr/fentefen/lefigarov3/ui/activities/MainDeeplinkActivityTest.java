/*
 * Tests how web links are routed when the app opens them. Each test views a URL on a fresh Device,
 * dismisses the consent notice if shown, and checks which activity ends on top and a text that
 * proves the right content loaded: a recipe, the home feed, a section, a topic, or the web view
 * for links the app does not route.
 */
package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.launch.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web links opened in the app. */
@RunWith(RobolectricTestRunner.class)
public class MainDeeplinkActivityTest {

    /**
     * The view is opened first, and the notice is tapped only if it appears over it.
     */
    private static Device follow(String url) throws Exception {
        Device device = new Device().view(url);
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        return device;
    }

    @Test
    public void recipeLinkOpensTheRecipe() throws Exception {
        // A recipe path opens the recipe screen, and an ingredient line proves its content loaded.
        Device device = follow("https://magazine.newspaper.example/cuisine/plats/boeuf-bourguignon");
        assertEquals(ArticleActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("75 cl de vin rouge"));
    }

    @Test
    public void homePageLinkOpensTheHomeFeed() throws Exception {
        // A site's root address opens the home feed.
        Device device = follow("https://sports.dailypaper.example/");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }

    @Test
    public void sectionLinkOpensTheSectionPage() throws Exception {
        // A section path lists that section's recipes.
        Device device = follow("https://magazine.newspaper.example/cuisine/entrees");
        List<String> texts = device.texts();
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
        assertTrue(texts.toString(), texts.contains("Velouté de potimarron"));
        assertTrue(texts.toString(), texts.contains("Salade niçoise"));
    }

    @Test
    public void topicLinkOpensTheTopicPage() throws Exception {
        // A /theme/ path opens the topic page with its description and recipes.
        Device device = follow("https://magazine.newspaper.example/cuisine/theme/recettes-de-printemps");
        List<String> texts = device.texts();
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
        assertTrue(texts.toString(), texts.contains("Petits pois, asperges, agneau : les saveurs de la saison."));
        assertTrue(texts.toString(), texts.contains("Salade niçoise"));
    }

    @Test
    public void unknownLinkOpensInTheWebView() throws Exception {
        // A path under the site that matches no known route falls back to the in-app web view.
        Device device = follow("https://magazine.newspaper.example/cuisine/concours");
        assertEquals(WebViewActivity.class, device.top().getClass());
    }
}
