package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.launch.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromSplashThroughWelcomeToTheHomeFeed() throws Exception {
        Device device = new Device().launch();
        assertEquals(WelcomeActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Tout accepter"));

        device.tap("Tout accepter").tap("Passer");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }
}
