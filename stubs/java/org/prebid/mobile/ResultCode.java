/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

public enum ResultCode {
    NO_BIDS
}
