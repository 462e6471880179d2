/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk.utils.sumologger;

import android.util.Log;

/** Remote error logging; the stand-in never starts a logger. */
public final class SumoLogger {
    private SumoLogger() {
    }

    public static SumoLogger getLatestInstance() {
        return null;
    }

    public void sendError(String where, String message) {
        Log.e(where, message);
    }
}
