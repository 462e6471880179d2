/* Stand-in for the Amazon Publisher Services (DTB) SDK (not served here): every bid request ends in onFailure, posted on the main looper. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public final class DTBAdRequest {
    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError()));
    }
}
