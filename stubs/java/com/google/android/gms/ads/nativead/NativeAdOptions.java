/* Stand-in for the Google Mobile Ads SDK (not served here): every request ends in no fill, posted on the main looper; nothing is shown. */
package com.google.android.gms.ads.nativead;

/** Options of a native request, handed to mediation adapters as they are. */
public final class NativeAdOptions {
}
