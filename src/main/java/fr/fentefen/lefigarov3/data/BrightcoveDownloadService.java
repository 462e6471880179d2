/*
 * Sends a Brightcove video statistic from a background IntentService. The static
 * sendBrightcoveStat packs an action code and the video and account ids into an Intent and starts
 * the service. onHandleIntent reads the action back on the service's worker thread and dispatches
 * to the private overload. That overload enqueues an asynchronous REST call tagged with the device
 * kind and the current time. Responses are ignored and failures are only logged.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrightcoveDownloadService extends IntentService {

    public static void sendBrightcoveStat(Context context, String videoId, String accountId)  {
        if (context != null) {
            try {
                Intent intent = new Intent(context, BrightcoveDownloadService.class);
                // The action code is stored as an int under EXTRA_TEXT, and onHandleIntent reads
                // it back with getIntExtra, so the key and type must stay in step.
                intent.putExtra(Intent.EXTRA_TEXT, SEND_BRIGHTCOVE_STATS);
                intent.putExtra("video_id", videoId);
                intent.putExtra("pub_id", accountId);
                context.startService(intent);
            } catch (Exception e) {
                // Any exception from building or starting the service goes to the application's
                // handler only if the application implements LeFenbelixApplicationInterface;
                // otherwise it is dropped.
                if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
                }
            }
        }
    }


    public static final int SEND_BRIGHTCOVE_STATS = 1;

    public BrightcoveDownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (intent == null) {
            return;
        }
        // A missing extra yields 0, which matches no case and falls to the default branch, which
        // throws.
        int action = intent.getIntExtra(Intent.EXTRA_TEXT, 0);

        switch (action) {
            case SEND_BRIGHTCOVE_STATS: {
                sendBrightcoveStat(intent.getStringExtra("video_id"), intent.getStringExtra("pub_id"));
                break;
            }
            default:
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + action);
        }
    }

    private void sendBrightcoveStat(String videoId, String accountId)  {
        // The device kind is "tablet" or "mobile" from CommonsBase.sIsTabletVersion, and the
        // timestamp is taken in milliseconds when the call is built, not when the view happened.
        BrightcoveRestClient.getBrightcoveMetrics().sendStatsBrightcove(videoId, accountId, CommonsBase.sIsTabletVersion ? "tablet" : "mobile", System.currentTimeMillis()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.w(TAG, "sendBrightcoveStat - failure " + t.toString());
            }
        });
    }

    /**
     * TAG also names the IntentService worker thread through the constructor's super call.
     */
    private static final String TAG = BrightcoveDownloadService.class.getSimpleName();
}
