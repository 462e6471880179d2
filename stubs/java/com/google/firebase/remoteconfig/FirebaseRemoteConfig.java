/* Stand-in for Firebase Remote Config (not served here): nothing is ever fetched, so there are no values and fetchAndActivate completes with false. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The activated values by key: none here. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return Collections.emptyMap();
    }

    /** Completes with whether new values were activated: never here. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
