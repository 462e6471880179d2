/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class TaboolaApi {
    private static final TaboolaApi INSTANCE = new TaboolaApi();

    private TaboolaApi() {
    }

    public static TaboolaApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String publisherId, String apiKey, Map<String, String> options) {
    }

    public void fetchRecommendations(TBRecommendationsRequest request, TBRecommendationRequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onRecommendationsFailed(new IllegalStateException("No recommendations")));
    }

    /** The attribution page is not available here. */
    public void handleAttributionClick(Context context) {
    }
}
