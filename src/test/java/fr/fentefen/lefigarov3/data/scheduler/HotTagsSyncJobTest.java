/*
 * Robolectric test of the daily hot-tag sync. It launches the app, runs the pending jobs, walks to
 * the search tab and checks that the synced tags are shown. It also checks that they are saved in
 * the settings preferences and that the next sync request starts 23 hours later.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.JobManager;

import fr.fentefen.lefigarov3.launch.Device;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotTagsSyncJobTest {

    @Test
    public void theDailySyncBringsTheHotTagsToSearchAndKeepsThemForTheNextStart() throws Exception {
        // Jobs run before navigating, so the sync has finished when the search tab opens.
        Device device = new Device().launch().runJobs();
        device.tap("Tout accepter");
        device.tap("Passer").tap("tab_search");
        assertTrue(device.texts().toString(), device.texts().containsAll(List.of("Chocolat", "Pommes", "Mijoté")));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.lefigaro.recipe.settings", 0)
                .getString("com.lefigaro.recipe.settings.all_hot_tags", "").contains("Mijoté"));
        // TimeUnit.HOURS.toMillis(23) is 82,800,000 ms, the next request's start.
        assertEquals(TimeUnit.HOURS.toMillis(23),
                JobManager.instance().getAllJobRequestsForTag(HotTagsSyncJob.TAG).iterator().next().getStartMs());
    }
}
