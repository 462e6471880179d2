/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

import java.util.Map;

public interface OnCompleteListener2 {
    void onComplete(ResultCode resultCode, Map<String, String> targeting);
}
