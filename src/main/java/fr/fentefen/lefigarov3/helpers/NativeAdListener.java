/*
 * Told when the user clicks a native ad.
 */
package fr.fentefen.lefigarov3.helpers;

public interface NativeAdListener {
    void nativeAdClicked();
}
