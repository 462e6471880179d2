/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String configId, int width, int height) {
    }

    public void addAdditionalSize(int width, int height) {
    }
}
