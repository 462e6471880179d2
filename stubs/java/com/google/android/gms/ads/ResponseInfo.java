/* Stand-in for the Google Mobile Ads SDK (not served here): every request ends in no fill, posted on the main looper; nothing is shown. */
package com.google.android.gms.ads;

/** Describes a served ad; never created, since no ad is served. */
public final class ResponseInfo {
    private ResponseInfo() {
    }
}
