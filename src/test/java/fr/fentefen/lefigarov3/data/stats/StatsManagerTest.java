/*
 * Launches the app, accepts consent, skips onboarding and opens the search tab. It then reads the
 * log lines that Robolectric captured under two tags, checking that screen events and the
 * subscription user property reached Firebase and that page tokens reached Adjust.
 */
package fr.fentefen.lefigarov3.data.stats;

import static org.junit.Assert.assertTrue;

import fr.fentefen.lefigarov3.launch.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {

    private static List<String> logged(String tag) {
        List<String> out = new ArrayList<>();
        // Cuts " Bundle" and everything after it, so a logged event compares as its plain name,
        // for example "event Search".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg.replaceAll(" Bundle.*", ""));
        return out;
    }

    @Test
    public void screensAndUserPropertiesReachFirebaseAndPageTokensReachAdjust() throws Exception {
        Device device = new Device().launch();
        device.tap("Tout accepter");
        device.tap("Passer").tap("tab_search");
        List<String> firebase = logged("FirebaseAnalytics");
        // containsAll ignores order and any extra events logged along the way.
        assertTrue(firebase.toString(), firebase.containsAll(List.of("event Splash", "event Onboarding", "event HomePage", "event Search")));
        assertTrue(firebase.toString(), firebase.contains("user property subscriptionStatus=pasAbonne"));
        List<String> adjust = logged("Adjust");
        assertTrue(adjust.toString(), adjust.containsAll(List.of("event YOUR_ADJUST_HP_PAGE_TOKEN", "event YOUR_ADJUST_SEARCH_PAGE_TOKEN")));
    }
}
