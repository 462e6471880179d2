/* Stand-in for the Prebid Mobile SDK (not served here): every demand request ends with NO_BIDS and no targeting, posted on the main looper. */
package org.prebid.mobile;

/** Targeting for bid requests; none is sent here, so nothing is kept. */
public final class TargetingParams {
    private TargetingParams() {
    }

    public static void setStoreUrl(String storeUrl) {
    }

    public static void setBundleName(String bundleName) {
    }

    public static void setDomain(String domain) {
    }

    public static void setSubjectToGDPR(Boolean subject) {
    }

    public static void setPurposeConsents(String purposeConsents) {
    }

    public static void setGDPRConsentString(String consentString) {
    }
}
