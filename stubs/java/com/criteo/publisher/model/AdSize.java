/* Stand-in for the Criteo Publisher SDK (not served here): initialisation succeeds and no bid is ever returned. */
package com.criteo.publisher.model;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}
