package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.launch.Device;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page of one section, topic or tag. */
@RunWith(RobolectricTestRunner.class)
public class SingleSectionCategoryActivityTest {

    /**
     * fullsection links carry their URL and title as Base64 without line breaks. For example,
     * "Desserts" becomes "RGVzc2VydHM=".
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static Device open(Device device, String link) throws Exception {
        device.view(link);
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        return device;
    }

    @Test
    public void fullSectionLinkListsThatSectionsRecipes() throws Exception {
        Device device = open(new Device(), "cuisine://fullsection/"
                + b64("https://magazine.newspaper.example/cuisine/desserts") + "/MOBILE/" + b64("Desserts"));
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Desserts"));
        assertTrue(texts.toString(), texts.contains("Mousse au chocolat"));
        assertTrue(texts.toString(), texts.contains("Tarte Tatin"));
        // Quiche lorraine belongs to another section, so it must not be listed.
        assertFalse(texts.toString(), texts.contains("Quiche lorraine"));

        device.tap("Tarte Tatin");
        assertEquals(ArticleActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("8 pommes"));
    }

    @Test
    public void categoryLinkOpensAStoredSectionOfTheConfiguration() throws Exception {
        // MainActivity is started directly so the app's configuration is loaded before the
        // category link names one of its stored sections by number.
        Device device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        device.view("cuisine://category/2");
        List<String> texts = device.texts();
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
        assertTrue(texts.toString(), texts.contains("Plats"));
        assertTrue(texts.toString(), texts.contains("Quiche lorraine"));
        assertFalse(texts.toString(), texts.contains("Tarte Tatin"));

        // Rotating recreates the activity. Exactly one child must be in the container, so
        // restoring must not add a second fragment over the restored one.
        ViewGroup container = device.rotate().top().findViewById(R.id.fragment_container);
        assertEquals("the restored section alone", 1, container.getChildCount());

        // The same link with a trailing slash must also open the section page.
        device.view("cuisine://category/2/");
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
    }

    @Test
    public void tagLinkInAnArticleListsTheRecipesWithThatTag() throws Exception {
        Device device = open(new Device(), "cuisine://graphql_article/article-menu-de-printemps");
        // The article's date line begins with its publish date; the time that follows is not
        // checked.
        assertTrue(device.texts().toString(), device.texts().stream().anyMatch(t -> t.startsWith("Publié le 20/03/2024 à ")));
        TextView paragraph = (TextView) device.find("Pour la saison");
        Spanned text = (Spanned) paragraph.getText();
        // The tag link is the first clickable span in the paragraph found by "Pour la saison". Its
        // onClick is called directly, and the device is then given time so the new page loads
        // before its texts are read.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(paragraph);
        device.settle(5);
        List<String> texts = device.texts();
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
        // The tag page is titled by the tag and lists only recipes carrying it.
        assertTrue(texts.toString(), texts.contains("printemps"));
        assertTrue(texts.toString(), texts.contains("Salade niçoise"));
        assertFalse(texts.toString(), texts.contains("Velouté de potimarron"));
    }

    @Test
    public void unknownSectionShowsTheLoadingErrorAndRetryAsksAgain() throws Exception {
        Device device = open(new Device(), "cuisine://fullsection/"
                + b64("https://magazine.newspaper.example/cuisine/aperitifs") + "/MOBILE/" + b64("Apéritifs"));
        // The section URL is unknown to the server, so the page shows its loading error.
        assertTrue(device.texts().toString(), device.texts().contains("Le chargement a échoué"));
        // The count is taken after the first failure, so the check below does not depend on
        // earlier tests or load attempts.
        int asked = sectionQueries("https://magazine.newspaper.example/cuisine/aperitifs");

        device.tap("Réessayer");
        // One tap of "Réessayer" must send exactly one more section query, and the error must show
        // again.
        assertEquals(asked + 1, sectionQueries("https://magazine.newspaper.example/cuisine/aperitifs"));
        assertTrue(device.texts().toString(), device.texts().contains("Le chargement a échoué"));
    }

    /** How many times the content server was asked for the section of that url. */
    private static int sectionQueries(String url) throws Exception {
        int count = 0;
        // The server's queries endpoint returns every query it received, with its operation name
        // and variables. Only "section" queries for this exact URL are counted.
        try (InputStreamReader in = new InputStreamReader(new URL(System.getProperty("GRAPHQL_SERVER") + "queries").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement q : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject query = q.getAsJsonObject();
                if (query.get("operation").getAsString().equals("section") && query.getAsJsonObject("variables").get("url").getAsString().equals(url)) count++;
            }
        }
        return count;
    }
}
