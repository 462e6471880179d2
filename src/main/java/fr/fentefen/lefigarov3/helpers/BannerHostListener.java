package fr.fentefen.lefigarov3.helpers;

import java.util.Map;

/**
 * Host of a banner loaded by AdsManager.
 */
public interface BannerHostListener {
    void adFailed();

    Map<String, String> getOnePlusXAudience();
}
