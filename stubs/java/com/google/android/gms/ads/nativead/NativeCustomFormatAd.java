/* Stand-in for the Google Mobile Ads SDK (not served here): every request ends in no fill, posted on the main looper; nothing is shown. */
package com.google.android.gms.ads.nativead;

/** Never created: custom-format requests end in no fill. */
public interface NativeCustomFormatAd {
    CharSequence getText(String assetName);

    void recordImpression();

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
