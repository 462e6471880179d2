/* Stand-in for the Adjust SDK (not served here): sessions, events, push tokens, deep links and subscriptions are written to the log only. */
package com.adjust.sdk;

public final class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
