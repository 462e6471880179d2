/* Stand-in for the Criteo Publisher SDK (not served here): initialisation succeeds and no bid is ever returned. */
package com.criteo.publisher;

import android.app.Application;

import com.criteo.publisher.model.AdUnit;

import java.util.List;

public final class Criteo {
    private static final Criteo INSTANCE = new Criteo();

    private Criteo() {
    }

    public static Criteo getInstance() {
        return INSTANCE;
    }

    /** No bid: the targeting object is left as it is. */
    public void setBidsForAdUnit(Object targeting, AdUnit adUnit) {
    }

    public static final class Builder {
        public Builder(Application application, String publisherId) {
        }

        public Builder adUnits(List<AdUnit> adUnits) {
            return this;
        }

        public Criteo init() throws CriteoInitException {
            return INSTANCE;
        }
    }
}
