package fr.fentefen.lefigarov3.helpers;

import java.util.Map;

/**
 * Receives the audience segments fetched by OnePlusXStats.fetchAudience.
 */
public interface OnePlusXHostListener {
    void setOnePlusXAudience(Map<String, String> audience);
}
