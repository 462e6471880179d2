/* Stand-in for Firebase Dynamic Links (not served here): no link is ever resolved, so no instance is created. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public abstract class PendingDynamicLinkData {
    public abstract Uri getLink();
}
