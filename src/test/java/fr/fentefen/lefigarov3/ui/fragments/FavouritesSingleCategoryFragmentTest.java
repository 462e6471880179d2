/*
 * Tests one collection's own screen: renaming it, swiping a recipe away, and removing selected
 * recipes. Most tests reuse CuisineFavouritesFragmentTest.withFavouriteRecipe to get a "Desserts"
 * collection holding one recipe. The rename screen counts as open while its
 * add_collection_clickable view can be found.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.launch.Device;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One recipe collection: rename, swipe a recipe away, or select recipes and remove them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a tall phone: two rows of collections show without scrolling
public class FavouritesSingleCategoryFragmentTest {

    /**
     * Creates an empty collection, opens it, and renames it through its options menu.
     */
    @Test
    public void renamedCollectionShowsItsNewName() throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("Favoris");
        device.press("Nouveau carnet").type("Apéros").press("Créer").press("Apéros");
        // The options menu leads to rename; the new name is typed and confirmed with
        // add_collection_clickable.
        device.press("more_options").press("rename").type("Apéritifs").press("add_collection_clickable");
        assertNull("the rename screen closed", device.find("add_collection_clickable"));
        assertTrue(device.texts().toString(), device.texts().contains("Apéritifs"));

        // Back on the tab's list, only the new name remains.
        device.back();
        assertTrue(device.texts().toString(), device.texts().contains("Apéritifs"));
        assertFalse(device.texts().toString(), device.texts().contains("Apéros"));
    }

    @Test
    public void renameToATakenNameChangesNothing() throws Exception {
        Device device = CuisineFavouritesFragmentTest.withFavouriteRecipe().tap("Favoris");
        // Renaming "Desserts" to its own name is treated as a taken name, so the rename screen
        // stays open.
        device.press("Desserts").press("more_options").press("rename").type("Desserts").press("add_collection_clickable");
        assertNotNull("the rename screen stays open", device.find("add_collection_clickable"));
        // Two backs close the rename screen and then the collection, so the tab's list is checked.
        device.back().back();
        assertEquals(1, Collections.frequency(device.texts(), "Desserts"));
        assertTrue(device.texts().toString(), device.texts().contains("1 recette"));
    }

    @Test
    public void swipedRecipeLeavesTheCollectionAndTheFavourites() throws Exception {
        Device device = CuisineFavouritesFragmentTest.withFavouriteRecipe().tap("Favoris").press("Desserts");
        // A drag of -600 moves the recipe row to the left, which removes it.
        device.drag("Mousse au chocolat", -600);
        assertFalse(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
        assertTrue(device.texts().toString(), device.texts().contains("Aucune recette enregistrée"));

        device.back();
        // A swipe also clears the recipe's favourite flag, and the list no longer shows a
        // one-recipe count.
        assertFalse(ArticleDirectDatabase.isArticleFavourite(device.top(), CuisineFavouritesFragmentTest.RECIPE_ID));
        assertFalse(device.texts().toString(), device.texts().contains("1 recette"));
    }

    @Test
    public void selectedRecipesAreRemovedAtOnce() throws Exception {
        Device device = CuisineFavouritesFragmentTest.withFavouriteRecipe().tap("Favoris").press("Desserts");
        // Modify mode shows a checkbox per recipe; checking it and pressing Supprimer removes the
        // recipe and its favourite flag at once.
        device.press("more_options").press("modify").press("checkbox").press("Supprimer");
        assertTrue(device.texts().toString(), device.texts().contains("Aucune recette enregistrée"));
        assertFalse(ArticleDirectDatabase.isArticleFavourite(device.top(), CuisineFavouritesFragmentTest.RECIPE_ID));
    }
}
