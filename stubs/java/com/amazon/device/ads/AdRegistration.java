/* Stand-in for the Amazon Publisher Services (DTB) SDK (not served here): every bid request ends in onFailure, posted on the main looper. */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        return INSTANCE;
    }

    public static void useGeoLocation(boolean enabled) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
    }
}
