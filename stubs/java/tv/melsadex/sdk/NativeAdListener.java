/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk;

public interface NativeAdListener {
    void onAdReceived(NativeAd nativeAd);

    void onAdError(int code, String description);

    void onFailToReceiveAd(String failReason);

    void adOpportunityTrackerView(AdOpportunityTrackerView trackerView);
}
