/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

import java.util.List;

/** Never created: no recommendations are served. */
public abstract class TBPlacement {
    public abstract List<TBRecommendationItem> getItems();
}
