/*
 * Starts LoginCreateSubscriptionActivity with login_from set to 6, once with a saved purchase
 * token that the server will not validate and once with none. Either way the user must end up
 * without premium. The token and plan id are written to the app's settings with commit before the
 * activity starts, so they are stored when it reads them.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.helper.PremiumSubscription;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.LoginCreateSubscriptionActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginCreateSubscriptionFragmentTest {

    @Test
    public void aPurchaseTheAccountServerRefusesClosesTheAssociationAndLeavesTheUserUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a purchase token saved by the store flow, which the prime server will not validate
        app.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                .putString("com.lefigaro.recipe.settings.subscription_token", "token-not-from-play")
                .putString("com.lefigaro.recipe.settings.subscription_id", PremiumSubscription.PLUS.getSubscriptionId()).commit();
        Device device = new Device().start(new Intent(app, LoginCreateSubscriptionActivity.class).putExtra("login_from", 6));
        assertTrue("the association screen stays open", device.closed());
        // After the refusal no user is set and premium stays off.
        assertNull(CommonsBase.sUser);
        assertFalse(UtilsBase.isPremium());
    }

    @Test
    public void withoutASavedPurchaseTheAssociationWaitsForOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is written to the settings here, and Robolectric gives each test a fresh
        // application, so no saved purchase exists.
        Device device = new Device().start(new Intent(app, LoginCreateSubscriptionActivity.class).putExtra("login_from", 6));
        // the application token came back, but there is no purchase to validate: the screen stays
        assertEquals(LoginCreateSubscriptionActivity.class, device.top().getClass());
        assertFalse(UtilsBase.isPremium());
    }
}
