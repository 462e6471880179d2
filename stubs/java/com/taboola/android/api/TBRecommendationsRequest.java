/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

public final class TBRecommendationsRequest {
    public TBRecommendationsRequest(String pageUrl, String sourceType) {
    }

    public void addPlacementRequest(TBPlacementRequest placementRequest) {
    }
}
