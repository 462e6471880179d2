/* Stand-in for the Google Mobile Ads SDK (not served here): every request ends in no fill, posted on the main looper; nothing is shown. */
package com.google.android.gms.ads.mediation;

/** Base of the native ads a mediation adapter hands back through CustomEventNativeListener.onAdLoaded. */
public class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }
}
