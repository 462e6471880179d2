/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

public enum Host {
    CUSTOM;

    public void setHostUrl(String hostUrl) {
    }
}
