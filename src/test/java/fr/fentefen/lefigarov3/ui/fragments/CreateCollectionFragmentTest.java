/*
 * Tests the favourites tab's new-collection screen. The screen counts as open while its "Créer"
 * label is still among the visible texts. Creating a name that already exists, or an empty one,
 * leaves the screen open, and a name once created appears exactly once.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.launch.Device;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new recipe collection from the favourites tab: created once per name, never with an empty name. */
@RunWith(RobolectricTestRunner.class)
public class CreateCollectionFragmentTest {

    /**
     * Presses the new-collection button, types the name and confirms, then returns the same device
     * so the caller can read its texts.
     */
    private static Device newCollection(Device device, String name) throws Exception {
        return device.press("Nouveau carnet").type(name).press("Créer");
    }

    @Test
    public void newCollectionIsListed() throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("Favoris");
        newCollection(device, "Apéros");
        assertFalse("the screen closed", device.texts().contains("Créer"));
        assertTrue(device.texts().toString(), device.texts().contains("Apéros"));
        assertFalse(device.texts().contains("Aucune recette enregistrée"));
    }

    @Test
    public void sameNameOrNoNameCreatesNothing() throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("Favoris");
        newCollection(device, "Brunchs");

        newCollection(device, "Brunchs");
        assertTrue("the screen stays open", device.texts().contains("Créer"));
        // Back closes the still-open screen; a count of exactly one "Brunchs" shows the second
        // attempt added nothing.
        device.back();
        assertEquals(1, Collections.frequency(device.texts(), "Brunchs"));

        // An empty name is refused the same way as a duplicate.
        newCollection(device, "");
        assertTrue("the screen stays open", device.texts().contains("Créer"));
    }
}
