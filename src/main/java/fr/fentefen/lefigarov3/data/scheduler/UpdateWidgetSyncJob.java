/*
 * Keeps the home-screen widget's data fresh while a widget is active. Each run starts the widget
 * services, schedules GraphQLSectionWorker for the widget's section and reschedules itself with a
 * delay set by the hour of day and the section. When no widget is active, pending jobs with this
 * tag are cancelled instead.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.TimeUnit;

public class UpdateWidgetSyncJob extends Job {

    /**
     * The busy window is hours 8 through 18, since END_OF_HIGH_TIME is exclusive.
     */
    public static final int START_OF_HIGH_TIME = 8;
    public static final int END_OF_HIGH_TIME = 19;

    public final static String TAG = "UpdateWidgetSyncJob";


    private void makeJob() {


        if (Utils.isWidgetActivated(getContext())) {

            Utils.startWidgetServicesIfNeeded(getContext());
            long sectionId = UtilsBase.getWidgetCategory(getContext());
            GraphQLSectionWorker.Companion.scheduleWork(sectionId, null, null);
        }

    }

    private void reScheduleJob() {


        if (Utils.isWidgetActivated(getContext())) {

            long sectionId = UtilsBase.getWidgetCategory(getContext());
            long currentTime = System.currentTimeMillis();
            long startOfTheDate = UtilsBase.getTimeMillisOfStartDay(currentTime, 0);
            long diff = currentTime - startOfTheDate;
            // Whole hours since the start of the day from UtilsBase, truncated. For example, 06:45
            // gives 6.
            long hours = diff / TimeUnit.HOURS.toMillis(1);
            boolean isHigh = hours >= START_OF_HIGH_TIME && hours < END_OF_HIGH_TIME;
            // Every branch below overwrites this starting value. Delays are 15 or 30 minutes in
            // the busy window and 30 minutes or 4 hours outside it, with MAIN_HP taking the
            // shorter one.
            long additionalTime = TimeUnit.MINUTES.toMillis(15);
            long delay = additionalTime;
            if (isHigh) {

                if (sectionId == GraphQLCategories.MAIN_HP) {
                    delay = TimeUnit.MINUTES.toMillis(15);
                } else {
                    delay = TimeUnit.MINUTES.toMillis(30);
                }
            } else {
                if (sectionId == GraphQLCategories.MAIN_HP) {
                    delay = TimeUnit.MINUTES.toMillis(30);

                } else {
                    delay = TimeUnit.HOURS.toMillis(4);
                }

                // Do not let the night delay run past the start of high time
                if (hours < START_OF_HIGH_TIME) {
                    long diffwithDelay = currentTime + delay - startOfTheDate;
                    long hours2 = diffwithDelay / TimeUnit.HOURS.toMillis(1);
                    boolean isHigh2 = hours2 >= START_OF_HIGH_TIME;
                    if (isHigh2) {
                        // At 06:30 with a non-main section, 4 hours would reach 10:30, so the
                        // delay becomes 8h minus 6.5h, or 1.5 hours, landing at 08:00.
                        delay = TimeUnit.HOURS.toMillis(START_OF_HIGH_TIME) - diff;
                    }
                }
            }


            // The job may start anywhere from delay to delay plus 5 minutes. setUpdateCurrent
            // replaces a pending run.
            new JobRequest.Builder(TAG)
                    .setExecutionWindow(delay, delay + TimeUnit.MINUTES.toMillis(5))
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } else {
            JobManager.instance().cancelAllForTag(TAG);
        }

    }


    /**
     * Runs an update at once, but only while a widget is active.
     */
    public static void scheduleJob(Context context) {

        if (Utils.isWidgetActivated(context)) {


            new JobRequest.Builder(TAG)
                    .startNow()
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } else {
            JobManager.instance().cancelAllForTag(TAG);
        }

    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {

        makeJob();
        reScheduleJob();
        return Result.SUCCESS;
    }


}
