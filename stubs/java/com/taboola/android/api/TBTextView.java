/* Stand-in for the Taboola Android SDK (native API; not served here): every recommendations request fails, posted on the main looper. */
package com.taboola.android.api;

import android.content.Context;
import android.widget.TextView;

public class TBTextView extends TextView {
    public TBTextView(Context context) {
        super(context);
    }
}
