/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

import android.util.Size;

/** Never created: no native ad is served. */
public interface NativeAdResponse {
    String getTitle();

    String getDescription();

    String getAdditionalDescription();

    String getImageUrl();

    Size getImageSize();

    String getCallToAction();

    String getSponsoredBy();
}
