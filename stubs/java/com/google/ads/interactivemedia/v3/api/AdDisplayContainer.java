/* Stand-in for the Google IMA SDK (not served here): every ads request ends in an ad error, posted on the main looper; no ad plays. */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class AdDisplayContainer {
    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
    }
}
