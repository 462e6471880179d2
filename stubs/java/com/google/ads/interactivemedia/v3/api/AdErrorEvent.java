/* Stand-in for the Google IMA SDK (not served here): every ads request ends in an ad error, posted on the main looper; no ad plays. */
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
