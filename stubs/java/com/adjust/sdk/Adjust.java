/* Stand-in for the Adjust SDK (not served here): sessions, events, push tokens, deep links and subscriptions are written to the log only. */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public final class Adjust {
    static final String TAG = "Adjust";
    private static final AdjustInstance DEFAULT_INSTANCE = new AdjustInstance();

    private Adjust() {
    }

    public static AdjustInstance getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "started in " + config.environment);
    }

    public static void onResume() {
        Log.d(TAG, "session resumed");
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }

    public static void setPushToken(String token, Context context) {
        Log.d(TAG, "push token set");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "event " + event.eventToken);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        Log.d(TAG, "subscription " + subscription);
    }
}
