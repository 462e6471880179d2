/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

public abstract class AdUnit {
    AdUnit() {
    }

    public void addContextData(String key, String value) {
    }

    public void setPbAdSlot(String adSlot) {
    }

    public void setAutoRefreshPeriodMillis(int periodMillis) {
    }

    public void fetchDemand(OnCompleteListener2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ResultCode.NO_BIDS, null));
    }
}
