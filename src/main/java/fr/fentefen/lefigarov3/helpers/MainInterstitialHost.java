/*
 * Told whether the main interstitial ad was displayed or failed.
 */
package fr.fentefen.lefigarov3.helpers;

public interface MainInterstitialHost {
    void interstitialDisplayed();

    void interstitialFailed();
}
