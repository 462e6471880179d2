/*
 * Tests the subscription landing page reached from the welcome screen. It checks that the page
 * lists the plans with the monthly price. It also checks that, with billing unavailable, tapping
 * subscribe leaves the page open, the user not premium, and no subscription token stored in the
 * settings preferences.
 */
package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionLandingV1ActivityTest {

    @Test
    public void plansAreShownAndTheSubscribeButtonBuysNothingWithoutPlayBilling() throws Exception {
        Device device = new Device().launch();
        device.tap("Tout accepter");
        device.tap("S'abonner");
        assertEquals(SubscriptionLandingV1Activity.class, device.top().getClass());
        List<String> texts = device.texts();
        // The three plan names must be shown as separate texts.
        assertTrue(texts.toString(), texts.contains("Accès") && texts.contains("Premium") && texts.contains("Premium+"));
        assertTrue(texts.toString(), texts.contains("S'abonner pour 14,99 € / mois"));

        // The subscribe button's id is "subscribe".
        device.tap("subscribe");
        // billing answered unavailable: no purchase flow, the landing stays and the user is not premium
        assertEquals(SubscriptionLandingV1Activity.class, device.top().getClass());
        assertFalse(UtilsBase.isPremium());
        assertFalse(CommonsBase.sIsPremiumSubscription);
        // A purchase would store a token in the settings preferences, so none may be there after
        // the failed attempt.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                .contains("com.lefigaro.recipe.settings.subscription_token"));
    }
}
