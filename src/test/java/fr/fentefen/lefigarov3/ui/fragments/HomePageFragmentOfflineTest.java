/*
 * Starts MainActivity with no active network and checks for the offline toast and an empty feed.
 * It then restores the network and switches tabs away and back, after which the feed shows its
 * recipes.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab's recipe feed on a first start without network (alone in its class: the app keeps its last download time in memory). */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentOfflineTest {

    @Test
    public void offlineStartSaysSoAndTheFeedLoadsOnReturnOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept before it is cleared, so the same object can be restored
        // later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Device device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // valueOf turns a missing toast into the text "null", so that case shows up as a plain
        // mismatch.
        assertEquals("Pas de connexion Internet", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(device.texts().toString(), device.texts().contains("Mousse au chocolat"));

        shadowOf(cm).setActiveNetworkInfo(online);
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        // Leaving for the search tab and coming back to home is what makes the feed load again now
        // that the network is back.
        device.tap("tab_search").tap("tab_home");
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }
}
