/* Stand-in for the Adjust SDK (not served here): sessions, events, push tokens, deep links and subscriptions are written to the log only. */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public final class AdjustInstance {
    AdjustInstance() {
    }

    public void appWillOpenUrl(Uri url) {
        Log.d(Adjust.TAG, "opened with " + url);
    }
}
