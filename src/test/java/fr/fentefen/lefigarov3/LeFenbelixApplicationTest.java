/*
 * Robolectric tests of what starting the application leaves behind. The first launches the app and
 * checks that it lands on WelcomeActivity, that a billing client exists but cannot make purchases,
 * that the user is not premium, which sync jobs are queued, and that the content provider holds
 * the Desserts category. The second runs EarlierRun as the application: it stores a hot-tag list
 * in preferences before the normal start. Then it walks to the search tab to see that saved tag
 * offered.
 */
package fr.fentefen.lefigarov3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evernote.android.job.JobManager;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry;
import fr.fentefen.lefigarov3.data.scheduler.HotTagsSyncJob;
import fr.fentefen.lefigarov3.data.scheduler.IABSyncJob;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.WelcomeActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LeFenbelixApplicationTest {

    /** A process started on a phone where an earlier run saved the hot tags. */
    public static class EarlierRun extends LeFenbelixApplication {
        /**
         * The preferences are written, with a synchronous commit, before super.onCreate, so the
         * application's own start already finds them.
         */
        @Override
        public void onCreate() {
            // The saved JSON holds one search group with a single tag named Soupes.
            getSharedPreferences("com.lefigaro.recipe.settings", MODE_PRIVATE).edit().putString(Commons.PREFS_SAVE_ALL_HOT_TAGS,
                    "[{\"isSearch\":true,\"tags\":[{\"name\":\"Soupes\",\"topicName\":\"soupes\"}]}]").commit();
            super.onCreate();
        }
    }

    @Test
    public void startPreparesTheAppAndTheUserStaysUnpaid() throws Exception {
        Device device = new Device().launch();
        assertEquals(WelcomeActivity.class, device.top().getClass());
        // the Play Billing client is built and connected; with no Play Store it reports billing unavailable
        assertNotNull(LeFenbelixApplication.billingClient);
        assertFalse(LeFenbelixApplication.sCanMakePurchase);
        assertFalse(UtilsBase.isPremium());
        // An unpaid user has no in-app billing sync job queued.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(IABSyncJob.TAG).isEmpty());
        // the first activity scheduled the hot-tag sync and the configuration download
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(HotTagsSyncJob.TAG).size());
        // Queries the category table by name; exactly one Desserts row must exist after start.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CategoryEntry.INSTANCE.getCONTENT_URI(),
                null, "name = ?", new String[]{"Desserts"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    @Config(application = EarlierRun.class)
    public void hotTagsSavedByAnEarlierRunAreOfferedInSearch() throws Exception {
        // Accepts consent, skips the onboarding step and opens the search tab.
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("tab_search");
        assertTrue(device.texts().toString(), device.texts().contains("Soupes"));
    }
}
