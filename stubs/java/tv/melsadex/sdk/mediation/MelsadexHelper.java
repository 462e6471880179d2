/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk.mediation;

public final class MelsadexHelper {
    private MelsadexHelper() {
    }

    /** The stand-in has nothing to set up. */
    public static void initialize() {
    }

    /** No publisher registers a listener with the stand-in, so none is ever found. */
    public static MelsadexAdapterListener getAdapterListener(String listenerKey) {
        return null;
    }
}
