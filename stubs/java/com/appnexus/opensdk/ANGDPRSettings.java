/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

import android.content.Context;

/** Consent settings: nothing leaves the device here, so they are not kept. */
public final class ANGDPRSettings {
    private ANGDPRSettings() {
    }

    public static void setConsentRequired(Context context, boolean required) {
    }

    public static void setConsentString(Context context, String consentString) {
    }

    public static void setPurposeConsents(Context context, String purposeConsents) {
    }

    public static void reset(Context context) {
    }
}
