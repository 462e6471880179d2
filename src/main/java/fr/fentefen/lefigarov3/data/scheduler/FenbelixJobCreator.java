/*
 * Turns a job tag into a new instance of the matching job. Each case uses a job's TAG constant,
 * which must equal the tag passed to that job's JobRequest.Builder. An unknown tag gives null.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class FenbelixJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {

        switch (tag) {

            case IABSyncJob.TAG:
                return new IABSyncJob();

            case HotTagsSyncJob.TAG:
                return new HotTagsSyncJob();

            case DownloadWidgetImagesJob.TAG:
                return new DownloadWidgetImagesJob();

            case UpdateWidgetSyncJob.TAG:
                return new UpdateWidgetSyncJob();

            default:
                return null;
        }
    }
}
