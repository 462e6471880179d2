package fr.fentefen.lefigarov3.data.model;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.prebid.mobile.AdUnit;

import fr.fentefen.lefigarov3.utils.AdsUtils;

/**
 * An Amazon bid for one ad slot, kept until it is used or too old.
 */
public class AmazonAdsInfo {

    private static final long VALIDITY_MILLIS = 5 * 60 * 1000;

    private final String bidsValues;
    private final String bidId;
    private final String domain;
    private final long creationTime;

    public AmazonAdsInfo(String bidsValues, String bidId, String domain) {
        this.bidsValues = bidsValues;
        this.bidId = bidId;
        this.domain = domain;
        this.creationTime = System.currentTimeMillis();
    }

    public boolean isValid() {
        return System.currentTimeMillis() - creationTime < VALIDITY_MILLIS;
    }

    /**
     * Adds the bid to the ad request as custom targeting.
     */
    public void addAdsInfo(AdManagerAdRequest.Builder builder, AdUnit adUnit) {
        AdsUtils.addCustomKeyword(builder, adUnit, "amznslots", bidsValues);
        AdsUtils.addCustomKeyword(builder, adUnit, "amzn_b", bidId);
        AdsUtils.addCustomKeyword(builder, adUnit, "amzn_h", domain);
    }
}
