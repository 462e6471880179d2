/*
 * Helpers for push setup that decide whether a token must be obtained and flag which push target
 * activity classes exist. setupFCM is true only when Play Services are available and no reusable
 * stored token exists. A stored token counts as reusable only if the app version code and OS SDK
 * level saved with it match the current ones. defineAvailablePushClasses marks in
 * CommonsBase.GCM_PUSH_CLASSES_AVAILABLE each name that loads as a class in the ui.activities
 * package.
 */
package fr.fentefen.lefigarov3.data.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fr.fentefen.lefigarov3.CommonsBase;

public class FcmHelper {
    public static void defineAvailablePushClasses() {
        // Starts at index 1, so entry 0 is never checked and its flag is left as it was. Names
        // that fail to load also leave their flag untouched.
        for (int i = 1; i < CommonsBase.GCM_PUSH_CLASSES.length; i++) {
            try {
                Class.forName("fr.fentefen.lefigarov3.ui.activities." + CommonsBase.GCM_PUSH_CLASSES[i]);
                CommonsBase.GCM_PUSH_CLASSES_AVAILABLE[i] = true;
            } catch (Exception e) {
                // class not found!
                // do nothing, we will just act as if the push was not found
            }
        }
    }

    private static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("com.lefigaro.recipe.data.token", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Any non-empty stored token is passed to Adjust before the version checks, so it is
        // reported even when it is then rejected.
        Adjust.setPushToken(registrationId, context);

        // If the app version changed, the stored registration ID is not reused.
        int registeredVersion = prefs.getInt("com.lefigaro.recipe.data.version", Integer.MIN_VALUE);

        // A missing stored version reads as Integer.MIN_VALUE. That never equals a version code or
        // the 0 fallback used when the lookup fails, so a token saved without its version is never
        // reused.
        int currentVersion = 0;
        try {
            currentVersion = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // do nothing...
        }

        if (registeredVersion != currentVersion) {
            return "";
        }

        // If the OS version changed, the stored registration ID is not reused.
        int registeredOsVersion = prefs.getInt("com.lefigaro.recipe.data.os_version", Integer.MIN_VALUE);
        // A missing SDK level also reads as MIN_VALUE and forces a new token. For example, stored
        // 29 after an OS update to 30 returns empty.
        if (registeredOsVersion != android.os.Build.VERSION.SDK_INT) {
            return "";
        }
        return registrationId;
    }

    public static boolean setupFCM(Context context) {
        // True means registration should run: Play Services are present and the stored token is
        // missing or stale. With Play Services missing, this is false even without a token.
        return (checkPlayServices(context) && TextUtils.isEmpty(getRegistrationId(context)));
    }

    private static boolean checkPlayServices(Context context) {
        boolean resultCheckPlayServices = false;
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
            // Only SUCCESS counts. Any other code, or an exception from the lookup, leaves the
            // result false.
            resultCheckPlayServices = resultCode == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            //Missing play services
        }
        return resultCheckPlayServices;
    }
}
