/* Stand-in for the Amazon Publisher Services (DTB) SDK (not served here): every bid request ends in onFailure, posted on the main looper. */
package com.amazon.device.ads;

public class DTBAdSize {
    public DTBAdSize(int width, int height, String slotUuid) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
