package fr.fentefen.lefigarov3.data;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Told by AdsManager when a placement answered with a Pleiads custom native ad.
 */
public interface PleiadsAdListener {
    void gotPleiads(String placementId, NativeCustomFormatAd ad);
}
