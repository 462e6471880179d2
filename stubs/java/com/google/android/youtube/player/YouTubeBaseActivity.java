/* Stand-in for the YouTube Android Player API (a standalone jar, not served here): the player is an android.webkit.WebView running the YouTube IFrame player. */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
