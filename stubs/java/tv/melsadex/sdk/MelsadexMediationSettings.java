/* Stand-in for the Melsadex ad SDK (not served here): a native-ad request ends in no fill through its listener, posted on the main looper; nothing is shown. */
package tv.melsadex.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Settings a mediation adapter passes to a placement; the publisher's extras may name a listener key. */
public class MelsadexMediationSettings {
    private final AdRequestSettings adRequestSettings = new AdRequestSettings();
    private final AdPlacementSettings adPlacementSettings = new AdPlacementSettings();

    public static MelsadexMediationSettings fromBundle(Bundle bundle) {
        MelsadexMediationSettings settings = new MelsadexMediationSettings();
        settings.adRequestSettings.listenerKey = bundle.getString("listener_key");
        return settings;
    }

    public AdRequestSettings getAdRequestSettings() {
        return adRequestSettings;
    }

    public AdPlacementSettings getAdPlacementSettings() {
        return adPlacementSettings;
    }

    public static final class AdRequestSettings {
        private final Map<String, String> contextInfos = new HashMap<>();
        private String listenerKey;

        public String getListenerKey() {
            return listenerKey;
        }

        public void addContextInfo(String key, String value) {
            contextInfos.put(key, value);
        }
    }

    public static final class AdPlacementSettings {
    }
}
