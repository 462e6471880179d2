/*
 * Tests the recipe photo gallery. Each test opens a recipe link, dismisses the notice if shown,
 * and taps the main photo. It then reads the gallery's counter, caption and credit, swipes the
 * pager, or returns to the recipe.
 */
package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.launch.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo gallery of a recipe. */
@RunWith(RobolectricTestRunner.class)
public class DiaporamaActivityTest {

    private static Device gallery(String recipeId) throws Exception {
        Device device = new Device().view("cuisine://graphql_article/" + recipeId);
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        // "clickable" is the id of the main photo's tap target on the recipe screen.
        return device.tap("clickable");
    }

    @Test
    public void mainPhotoOpensTheGalleryWhichSwipesThroughTheRecipesPhotos() throws Exception {
        Device device = gallery("recette-tarte-tatin");
        List<String> texts = device.texts();
        assertEquals(DiaporamaActivity.class, device.top().getClass());
        // The counter reads "position / total": this recipe has two photos.
        assertTrue(texts.toString(), texts.contains("1 / 2"));
        assertTrue(texts.toString(), texts.contains("© Studio Cuisine"));

        // A horizontal drag of -600 on the pager moves to the next photo, and the counter becomes
        // "2 / 2".
        device.drag("pager", -600);
        texts = device.texts();
        assertTrue(texts.toString(), texts.contains("2 / 2"));
        assertTrue(texts.toString(), texts.contains("Les pommes caramélisées"));
        assertTrue(texts.toString(), texts.contains("© Atelier Tatin"));

        device.tap("back_button");
        assertEquals(ArticleActivity.class, device.top().getClass());
    }

    @Test
    public void premiumRecipeGalleryShowsOnlyTheMainPhoto() throws Exception {
        List<String> texts = gallery("recette-homard-thermidor").texts();
        assertTrue(texts.toString(), texts.contains("Homard thermidor"));
        // No text with " / " means no counter is shown, so the premium gallery holds a single
        // photo.
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.contains(" / ")));
    }
}
