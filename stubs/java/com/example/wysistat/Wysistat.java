/* Stand-in for the Wysistat audience tag (package as the code names it; not served here): each page view is written to the log only. */
package com.example.wysistat;

import android.content.Context;
import android.util.Log;

public final class Wysistat {
    private final String account;
    private final String url;

    public Wysistat(Context context, String account, String url) {
        this.account = account;
        this.url = url;
    }

    public void send() {
        Log.d("Wysistat", account + " " + url);
    }
}
