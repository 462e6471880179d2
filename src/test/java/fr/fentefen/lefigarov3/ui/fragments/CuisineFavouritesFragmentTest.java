/*
 * Tests the favourites tab around one saved recipe. withFavouriteRecipe opens it from the home
 * feed and calls ArticleActivity.handleFavourite to place it in the "Desserts" collection.
 * RECIPE_ID and withFavouriteRecipe are package-visible, and FavouritesSingleCategoryFragmentTest
 * builds its state from them. The tests of this class share the database, so
 * nothingSavedLeadsToSearch deletes every saved collection before it launches.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites tab: recipe collections, the remove mode, and the way out to search when there is nothing saved. */
@RunWith(RobolectricTestRunner.class)
public class CuisineFavouritesFragmentTest {
    /**
     * The recipe whose favourite flag the removal tests check after deleting it.
     */
    static final String RECIPE_ID = "recette-mousse-au-chocolat";

    /** From the home feed, the recipe is saved into the "Desserts" collection, as the recipe screen's star and picker do. */
    static Device withFavouriteRecipe() throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("Mousse au chocolat");
        ((ArticleActivity) device.top()).handleFavourite(true, RECIPE_ID, "Desserts", null);
        // Back returns to the home feed, so callers can go straight to the Favoris tab.
        return device.back();
    }

    @Test
    public void favouritedRecipeShowsInItsCollection() throws Exception {
        Device device = withFavouriteRecipe().tap("Favoris");
        assertTrue(device.texts().toString(), device.texts().contains("Desserts"));
        // "1 recette" is the collection's count label, so the recipe was filed in Desserts, not
        // just marked as a favourite.
        assertTrue(device.texts().toString(), device.texts().contains("1 recette"));

        device.press("Desserts");
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
        device.press("Mousse au chocolat");
        assertEquals(ArticleActivity.class, device.top().getClass());
    }

    @Test
    public void removeModeDeletesTheSelectedCollectionAndItsFavourites() throws Exception {
        Device device = withFavouriteRecipe().tap("Favoris").tap("Modifier");
        // With nothing selected, Supprimer must not open the confirmation dialog.
        device.tap("Supprimer");
        assertFalse("nothing selected, no dialog", device.texts().contains("Supprimer les carnets sélectionnés ?"));

        // This time Desserts is selected before Supprimer, so the dialog opens; OK then removes
        // the collection and its recipe's favourite flag together.
        device.tap("Modifier").press("Desserts").tap("Supprimer");
        assertTrue(device.texts().toString(), device.texts().contains("Supprimer les carnets sélectionnés ?"));
        device.tap("OK");
        assertTrue(device.texts().toString(), device.texts().contains("Aucune recette enregistrée"));
        assertFalse(device.texts().contains("Desserts"));
        assertFalse(ArticleDirectDatabase.isArticleFavourite(device.top(), RECIPE_ID));
    }

    @Test
    public void nothingSavedLeadsToSearch() throws Exception {
        Device device = new Device();
        // as after a fresh install: no collection left by another test of this class (they share the database)
        for (SavedCategory category : ArticleDirectDatabase.getSavedCategories(RuntimeEnvironment.getApplication())) {
            // The saved collections are removed one id per call, through the same service the app
            // uses.
            ArticleDatabaseService.removeSavedCategories(RuntimeEnvironment.getApplication(), new String[]{category.getId()});
        }
        device.launch().tap("Tout accepter").tap("Passer").tap("Favoris");
        assertTrue(device.texts().toString(), device.texts().contains("Aucune recette enregistrée"));

        device.tap("Rechercher une recette");
        // Both the bottom bar's current tab and the fragment in the container must have switched
        // to search.
        assertEquals(R.id.tab_search, ((BottomBar) device.top().findViewById(R.id.bottomBar)).getCurrentTab().getId());
        assertTrue(((MainActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof CuisineSearchFragment);
    }
}
