/*
 * Checks that the in-app billing sync job, when it finds no Play purchase, leaves the user without
 * premium and schedules one request for its next run. The Device is built first because its
 * constructor creates the manifest's content providers. The sync is set up, run as the job
 * scheduler would run it, and the request it queues again is read back from the JobManager by the
 * job's tag.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IABSyncJobTest {

    @Test
    public void theSyncFindsNoPlayPurchaseKeepsTheUserUnpaidAndComesBackNextDay() throws Exception {
        Device device = new Device();
        // what the billing client's OK answer would start
        BackgroundUpdateReceiver.setupIabUpdate();
        // runJobs starts each request whose scheduled time plus its start offset has passed, then
        // lets three seconds of looper time pass.
        device.runJobs();
        assertFalse(UtilsBase.isPremium());
        List<JobRequest> next = new ArrayList<>(JobManager.instance().getAllJobRequestsForTag(IABSyncJob.TAG));
        assertEquals(1, next.size());
        // The start and end offsets count from scheduling: 23 h to 25 h is one day with an hour of
        // slack on either side.
        assertEquals(TimeUnit.HOURS.toMillis(23), next.get(0).getStartMs());
        assertEquals(TimeUnit.HOURS.toMillis(25), next.get(0).getEndMs());
    }
}
