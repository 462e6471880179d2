/* Stand-in for the Adjust SDK (not served here): sessions, events, push tokens, deep links and subscriptions are written to the log only. */
package com.adjust.sdk;

import android.content.Context;

public final class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.environment = environment;
    }

    public void setPreinstallTrackingEnabled(boolean enabled) {
    }
}
