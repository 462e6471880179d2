/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

public final class TBPlacementRequest {
    public TBPlacementRequest(String name, int recommendationCount) {
    }

    public TBPlacementRequest setThumbnailSize(int width, int height) {
        return this;
    }

    public TBPlacementRequest setTargetType(String targetType) {
        return this;
    }
}
