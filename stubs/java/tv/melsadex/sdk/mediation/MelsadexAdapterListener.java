/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk.mediation;

import tv.melsadex.sdk.AdOpportunityTrackerView;

public interface MelsadexAdapterListener {
    void adOpportunityTrackerView(AdOpportunityTrackerView trackerView);
}
