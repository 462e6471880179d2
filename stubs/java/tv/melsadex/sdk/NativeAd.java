/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk;

/** Never created: native requests end in no fill. */
public abstract class NativeAd {
    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void clean();
}
