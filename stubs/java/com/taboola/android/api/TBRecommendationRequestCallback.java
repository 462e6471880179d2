/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

public interface TBRecommendationRequestCallback {
    void onRecommendationsFetched(TBRecommendationsResponse response);

    void onRecommendationsFailed(Throwable throwable);
}
