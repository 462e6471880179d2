/* Stand-in for the Google IMA SDK (not served here): every ads request ends in an ad error, posted on the main looper; no ad plays. */
package com.google.ads.interactivemedia.v3.api;

/** Never created: no ads request succeeds. */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
