/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

import android.content.Context;

import java.util.Map;

/** Never created: no recommendations are served. */
public abstract class TBRecommendationItem {
    public abstract Map<String, String> getExtraDataMap();

    public abstract TBTextView getTitleView(Context context);

    public abstract void handleClick(Context context);
}
