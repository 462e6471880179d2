/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

import android.content.Context;

import java.util.ArrayList;

public class InterstitialAdView extends AdView {
    public InterstitialAdView(Context context) {
        super(context);
    }

    public void setLoadsInBackground(boolean loadsInBackground) {
    }

    public void setCloseButtonDelay(int delayMillis) {
    }

    public void setDismissOnClick(boolean dismissOnClick) {
    }

    public void setAllowedSizes(ArrayList<AdSize> sizes) {
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }
}
