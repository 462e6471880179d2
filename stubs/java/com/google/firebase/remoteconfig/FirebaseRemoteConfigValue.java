/* Stand-in for Firebase Remote Config (not served here): nothing is ever fetched, so there are no values and fetchAndActivate completes with false. */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
