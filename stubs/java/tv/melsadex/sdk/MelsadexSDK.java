/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MelsadexSDK {
    private MelsadexSDK() {
    }

    public static NativePlacement createNativePlacement(Context context, int pid,
                                                        MelsadexMediationSettings.AdPlacementSettings settings) {
        return new NativePlacement(pid);
    }

    public static final class NativePlacement {
        private final int pid;

        private NativePlacement(int pid) {
            this.pid = pid;
        }

        public void requestAd(MelsadexMediationSettings.AdRequestSettings settings, NativeAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailToReceiveAd("No fill for placement " + pid));
        }
    }
}
