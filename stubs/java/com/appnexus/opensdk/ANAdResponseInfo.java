/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

/** Describes a served ad; never created, since no ad is served. */
public abstract class ANAdResponseInfo {
    public abstract String getCreativeId();

    public abstract String getAuctionId();
}
