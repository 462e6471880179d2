/* Stand-in for the Google Mobile Ads SDK (not served here): every request ends in no fill, posted on the main looper; nothing is shown. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public interface NativeMediationAdRequest {
    boolean isUnifiedNativeAdRequested();

    NativeAdOptions getNativeAdRequestOptions();
}
