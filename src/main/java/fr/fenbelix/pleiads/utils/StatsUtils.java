package fr.fenbelix.pleiads.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fentefen.lefigarov3.data.stats.FirebaseStats;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Page view, watching times (the whole page and each media while on screen) and pixel trackers.
 */
public class StatsUtils {

    private static final String SCREEN = "pleiads";
    private static final String TIMING = "pleiads_timing";

    public static void sendStat(Activity activity, Pleiads pleiads) {
        if (activity == null || pleiads == null) return;
        Bundle params = new Bundle();
        params.putString("pleiads_id", pleiads.getId());
        FirebaseStats.logScreenEvent(activity, SCREEN, params);
    }

    /**
     * One event for the page, then one per media that was watched, times in ms.
     */
    public static void logGATiming(Activity activity, Pleiads pleiads) {
        if (activity == null || pleiads == null || pleiads.getBricks() == null) return;
        Bundle params = new Bundle();
        params.putString("pleiads_id", pleiads.getId());
        params.putLong("watching_time", pleiads.getWatchingTime());
        FirebaseStats.logActionEvent(activity, TIMING, params);
        for (int b = 0; b < pleiads.getBricks().size(); b++) {
            List<PleiadsMedia> medias = pleiads.getBricks().get(b).getMedias();
            for (int m = 0; m < medias.size(); m++) {
                if (medias.get(m).getWatchingTime() > 0) {
                    Bundle media = new Bundle();
                    media.putString("pleiads_id", pleiads.getId());
                    media.putInt("brick", b);
                    media.putInt("media", m);
                    media.putLong("watching_time", medias.get(m).getWatchingTime());
                    FirebaseStats.logActionEvent(activity, TIMING, media);
                }
            }
        }
    }

    /**
     * Starts the time of the media shown by each brick on screen (height in px).
     */
    public static void startMeasureTime(int height, Pleiads pleiads, List<BricksAdapter.ViewHolder> viewHolders) {
        if (pleiads == null || viewHolders == null) return;
        long now = System.currentTimeMillis();
        for (BricksAdapter.ViewHolder viewHolder : viewHolders) {
            Brick brick = viewHolder.getBrick();
            if (brick != null && brick.getActiveMedia() != null && ViewUtils.isOnScreen(viewHolder.itemView, height)) {
                brick.getActiveMedia().setStartWatchingTime(now);
                brick.getActiveMedia().setVisible(true);
            }
        }
    }

    /**
     * Adds the time since its start to each media being watched.
     */
    public static void stopMeasureTime(Pleiads pleiads) {
        if (pleiads == null || pleiads.getBricks() == null) return;
        long now = System.currentTimeMillis();
        for (Brick brick : pleiads.getBricks()) {
            for (PleiadsMedia media : brick.getMedias()) {
                if (media.isVisible()) {
                    media.setWatchingTime(media.getWatchingTime() + now - media.getStartWatchingTime());
                    media.setVisible(false);
                }
            }
        }
    }

    /**
     * Calls the media's tracker once; a media without one, or with one that is no http(s) address,
     * counts as tracked.
     */
    public static void sendPixelTracker(Activity activity, PleiadsMedia media) {
        if (activity == null || media == null) return;
        media.setWasPixelTracked(true);
        if (TextUtils.isEmpty(media.getPixelTracker())) return;
        HttpUrl tracker = HttpUrl.parse(media.getPixelTracker());
        if (tracker == null) return;
        UtilsBase.setupClient(true, null).newCall(new Request.Builder().url(tracker).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Tracked only once: a failed call is not retried.
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                response.close();
            }
        });
    }
}
