/* Stand-in for the Amazon Publisher Services (DTB) SDK (not served here): every bid request ends in onFailure, posted on the main looper. */
package com.amazon.device.ads;

/** Never created: no bid is served. */
public abstract class DTBAdResponse {
    public abstract String getDefaultPricePoints();

    public abstract String getBidId();

    public abstract String getHost();
}
