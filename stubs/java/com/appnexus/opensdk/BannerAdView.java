/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

import android.content.Context;

public class BannerAdView extends AdView {
    public BannerAdView(Context context) {
        super(context);
    }

    public AdSize[] getAdSizes() {
        return new AdSize[0];
    }
}
