package fr.fentefen.lefigarov3.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.data.scheduler.HotTagsSyncJob;
import fr.fentefen.lefigarov3.data.scheduler.IABSyncJob;
import fr.fentefen.lefigarov3.data.scheduler.UpdateWidgetSyncJob;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Starts the periodic background jobs, and receives the widget refresh button (action code 2 in
 * EXTRA_TEXT).
 */
public class BackgroundUpdateReceiver extends BroadcastReceiver {

    public static final int UPDATE_WIDGET = 2;

    /**
     * Starts the widget refresh chain, which ends by itself when no widget is placed.
     */
    public static void setupUpdate(Context context) {
        UpdateWidgetSyncJob.scheduleJob(context);
    }

    public static void setupIabUpdate() {
        IABSyncJob.scheduleJob();
    }

    public static void setupTagsUpdate() {
        HotTagsSyncJob.scheduleJob();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getIntExtra(Intent.EXTRA_TEXT, 0) == UPDATE_WIDGET) {
            GraphQLSectionWorker.Companion.scheduleWork(UtilsBase.getWidgetCategory(context), null, null);
        }
    }
}
