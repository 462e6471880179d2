/*
 * Tests the start of the app. A fresh launch goes from the splash to the welcome screen with the
 * notice and then to the home feed. A splash built by hand is paused, its clock advanced past its
 * wait, and resumed to check that it then starts the welcome screen.
 */
package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import fr.fentefen.lefigarov3.launch.Device;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromSplashThroughWelcomeToTheHomeFeed() throws Exception {
        Device device = new Device().launch();
        assertEquals(WelcomeActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Tout accepter"));

        // Accepting cookies and skipping the welcome screen must lead to the home feed.
        device.tap("Tout accepter").tap("Passer");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));
    }

    @Test
    public void splashWhoseTimeRanOutBehindAnotherWindowMovesOnWhenItComesBack() throws Exception {
        // A Device is built before the splash, though it is not used afterward.
        new Device();
        // setup() creates and shows the splash, and pause() puts it behind another window before
        // its time runs out.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        // The main looper's clock is advanced 7 seconds while the splash is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        splash.resume();
        // After the resume, the splash must have started the welcome screen; a null intent means
        // it stayed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash stays", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
