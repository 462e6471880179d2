package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.launch.Device;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recipe reader. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    /**
     * The notice shows only until a choice is stored, so the "Tout accepter" tap happens only when
     * that text is found. The same device is returned, which lets calls chain and lets a test
     * reopen a recipe on a device that already holds state.
     */
    private static Device read(Device device, String recipeId) throws Exception {
        device.view("cuisine://graphql_article/" + recipeId);
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        return device;
    }

    /** The recipe as the content server stores it now. */
    private static JsonObject stored(String recipeId) throws Exception {
        // The server address comes from the GRAPHQL_SERVER system property and "graphql" is
        // appended directly, so the property must end with a slash. The recipe id is sent
        // URL-encoded inside the JSON variables.
        URL url = new URL(System.getProperty("GRAPHQL_SERVER") + "graphql?id=App_resourceById_persistent_" + "0".repeat(64)
                + "&variables=" + URLEncoder.encode("{\"id\":\"" + recipeId + "\"}", StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // The recipe sits under data.resource; if either key is missing, getAsJsonObject
            // returns null and the next access throws.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("resource");
        }
    }

    @Test
    public void recipeLinkShowsIngredientsStepsAndTimes() throws Exception {
        // A fresh Device starts with no stored consent, so read() meets the notice and taps it.
        List<String> texts = read(new Device(), "recette-tarte-tatin").texts();
        assertTrue(texts.toString(), texts.contains("Tarte Tatin"));
        assertTrue(texts.toString(), texts.contains("Ingrédients pour 6 personnes"));
        assertTrue(texts.toString(), texts.contains("8 pommes"));
        assertTrue(texts.toString(), texts.contains("Faites un caramel avec le sucre et le beurre dans le moule."));
        assertTrue(texts.toString(), texts.contains("1h25"));
        assertTrue(texts.toString(), texts.contains("Servez tiède avec une crème fraîche épaisse."));
    }

    @Test
    public void voteIsSentToTheServerOnce() throws Exception {
        Device device = read(new Device(), "recette-veloute-de-potimarron");
        device.tap("recipe_star_vote_4");
        // Device.picture gives the drawable shown. The tapped fourth star must be on and the fifth
        // must stay off, so only the stars up to the tapped one light up.
        assertEquals("chosen", android.R.drawable.btn_star_big_on, Device.picture(device.find("recipe_star_vote_4")));
        assertEquals("not chosen", android.R.drawable.btn_star_big_off, Device.picture(device.find("recipe_star_vote_5")));
        device.tap("Voter");
        assertTrue(device.texts().toString(), device.texts().contains("Merci pour votre vote !"));
        JsonObject rating = stored("recette-veloute-de-potimarron").getAsJsonObject("recipeRating");
        // After one 4-star vote the server holds 19 votes with an average of 4.28.
        assertEquals(19, rating.get("voteCount").getAsInt());
        assertEquals(4.28, rating.getAsJsonObject("review").get("rating").getAsDouble(), 0.001);
        // The count stays at 19 after a second choice and tap, which shows that only the first tap
        // of "Voter" sends a vote.
        device.tap("recipe_star_vote_5").tap("Voter");
        assertEquals("a star chosen after the vote sends none", 19,
                stored("recette-veloute-de-potimarron").getAsJsonObject("recipeRating").get("voteCount").getAsInt());

        device.back();
        // The recipe is reopened on the same device, so the app must remember the vote: it shows
        // the rated message instead of the button.
        List<String> texts = read(device, "recette-veloute-de-potimarron").texts();
        assertTrue(texts.toString(), texts.contains("Vous avez noté cette recette"));
        assertFalse(texts.toString(), texts.contains("Voter"));
    }

    @Test
    public void sharedRecipeNamesTheRecipeThenItsChef() throws Exception {
        Device device = read(new Device(), "recette-boeuf-bourguignon");
        // The share button is below the first screen. Dragging the scroll view up by 600 and
        // drawing a frame brings it into place before the tap.
        device.drag("scroll_view", 0, -600).frame().tap("article_new_share");
        // The last intent handed to other apps is a chooser, and the share intent itself rides in
        // its EXTRA_INTENT.
        Intent share = device.otherApps.get(device.otherApps.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must begin with the title, then the chef, then the summary, each
        // followed by a blank line.
        assertTrue(text, text.startsWith("Bœuf bourguignon\n\nClaire Dupont\n\nLe grand classique mijoté au vin rouge."));
    }

    @Test
    public void premiumRecipeShowsThePaywallInsteadOfTheRecipe() throws Exception {
        Device device = read(new Device(), "recette-homard-thermidor");
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Cette recette est réservée aux abonnés"));
        // The premium recipe's ingredient and step texts must not appear behind the paywall.
        assertFalse(texts.toString(), texts.contains("1 homard"));
        assertFalse(texts.toString(), texts.contains("Fendez le homard cuit en deux et nappez de sauce."));

        device.tap("premium_create_account_simple_subscribe");
        assertEquals(SubscriptionLandingV1Activity.class, device.top().getClass());
    }

    @Test
    public void starSavesTheRecipeToTheFavourites() throws Exception {
        Device device = read(new Device(), "recette-mousse-au-chocolat");
        // The favourite star opens a category choice. Tapping the category both saves the recipe
        // and leaves the star selected.
        device.drag("scroll_view", 0, -600).frame().tap("article_new_favourite").tap("recipe_single_category_clickable");
        assertTrue(device.find("article_new_favourite").isSelected());

        device.back();
        assertEquals(MainActivity.class, device.top().getClass());
        List<String> texts = device.tap("tab_favourites").texts();
        assertTrue(texts.toString(), texts.contains("Desserts"));
        // The favourites tab lists the chosen category with its recipe count.
        assertTrue(texts.toString(), texts.contains("1 recette"));
    }

    @Test
    public void topicLinkOpensTheTopicsRecipes() throws Exception {
        // The topic link is a text inside the recipe; tapping it opens that topic's page.
        Device device = read(new Device(), "recette-salade-nicoise").tap("Recettes de printemps");
        List<String> texts = device.texts();
        assertEquals(SingleSectionCategoryActivity.class, device.top().getClass());
        assertTrue(texts.toString(), texts.contains("Petits pois, asperges, agneau : les saveurs de la saison."));
        assertTrue(texts.toString(), texts.contains("Salade niçoise"));

        // image_clickable opens the topic's picture. Its caption and credit are searched in the
        // joined text list, since they may sit inside longer strings.
        String picture = device.tap("image_clickable").texts().toString();
        assertEquals(SingleImageActivity.class, device.top().getClass());
        assertTrue("caption and credit: " + picture, picture.contains("Légumes de printemps") && picture.contains("Studio Cuisine"));
    }
}
