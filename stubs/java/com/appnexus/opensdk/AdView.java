/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class AdView extends FrameLayout {
    private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();
    private AdListener adListener;
    private String inventoryCode;

    AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setInventoryCodeAndMemberID(int memberId, String inventoryCode) {
        this.inventoryCode = inventoryCode;
    }

    public String getInventoryCode() {
        return inventoryCode;
    }

    public String getPlacementID() {
        return null;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public void clearCustomKeywords() {
        customKeywords.clear();
    }

    public ArrayList<Pair<String, String>> getCustomKeywords() {
        return customKeywords;
    }

    public ANAdResponseInfo getAdResponseInfo() {
        return null;
    }

    public String getCreativeId() {
        return null;
    }

    public boolean loadAd() {
        AdListener listener = adListener;
        if (listener != null) {
            // No ad is fetched; a set listener just gets onAdRequestFailed with unable to fill on
            // the main looper, where the SDK would send a real request.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdRequestFailed(this, ResultCode.UNABLE_TO_FILL));
        }
        return true;
    }

    public void destroy() {
        adListener = null;
    }
}
