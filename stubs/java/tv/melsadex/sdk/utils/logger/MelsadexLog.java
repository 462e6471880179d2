/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk.utils.logger;

import android.util.Log;

public final class MelsadexLog {
    private MelsadexLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
