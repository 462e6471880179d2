/*
 * Background job that downloads a widget's images into a folder and asks the widget to reload its
 * list when anything new arrives. scheduleJob stores the folder, widget id and URLs as extras and
 * queues the job to start now. Because setUpdateCurrent is set, a pending request with the same
 * tag is replaced. onRunJob reads the extras back and runs the download.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import android.appwidget.AppWidgetManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.io.File;

public class DownloadWidgetImagesJob extends Job {

    public final static String TAG = "DownloadWidgetImagesJob";


    private void downloadWidgetImages(String folder, String[] articles, int widgetId) {

        boolean changed = false;

        // The extras default to "" and -1, which fail this check, so a job with missing extras
        // does nothing but still reports SUCCESS.
        if (articles != null && articles.length > 0 && widgetId > 0 && !TextUtils.isEmpty(folder)) {
            File folderFile = new File(folder);
            for (String imgUrl : articles) {
                // The file name is guessed from the URL. If two URLs give the same name, the
                // second one is skipped because the file already exists.
                File imgFile = new File(folderFile, URLUtil.guessFileName(imgUrl, null, null));
                // Images already on disk are skipped, so a rerun fetches only the missing ones.
                if (!imgFile.exists()) {
                    if (UtilsBase.downloadAndSaveImage(imgUrl, imgFile) != null) {
                        changed = true;
                    }
                }
            }

            // The widget is notified only when at least one download returned non-null.
            if (changed) {
                AppWidgetManager.getInstance(getContext().getApplicationContext().getApplicationContext())
                        .notifyAppWidgetViewDataChanged(widgetId, R.id.widget_view);
            }
        }
    }


    public static void scheduleJob(String folder, String[] articles, int widgetId) {

        PersistableBundleCompat extra = new PersistableBundleCompat();
        extra.putString("widget_folder", folder);
        extra.putInt("widget_id", widgetId);
        extra.putStringArray("image_url", articles);

        new JobRequest.Builder(TAG)
                .startNow()
                .addExtras(extra)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }


    @Override
    protected Result onRunJob(Params params) {

        String folder = params.getExtras().getString("widget_folder", "");
        int widgetId = params.getExtras().getInt("widget_id", -1);
        String[] articles = params.getExtras().getStringArray("image_url");
        downloadWidgetImages(folder, articles, widgetId);


        return Result.SUCCESS;
    }

}
