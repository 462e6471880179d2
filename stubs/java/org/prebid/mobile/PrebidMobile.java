/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

import android.content.Context;

public final class PrebidMobile {
    private PrebidMobile() {
    }

    public static void setApplicationContext(Context context) {
    }

    public static void setPrebidServerAccountId(String accountId) {
    }

    public static void setPrebidServerHost(Host host) {
    }

    public static void setTimeoutMillis(int timeoutMillis) {
    }
}
