/* Stand-in for the YouTube Android Player API (a standalone jar, not served here): the player is an android.webkit.WebView running the YouTube IFrame player. */
package com.google.android.youtube.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Unlike the real player, which calls onAdStarted when an ad begins, this one never calls it. It
 * passes on only the IFrame player's ready, state and error events. Ready becomes onLoaded, state
 * 1 becomes onVideoStarted and state 0 becomes onVideoEnded; all other states are dropped. The
 * fullscreen choice is read only when loadVideo builds the page, so a change takes effect with the
 * next video.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The key is not needed by the web player. The result is posted, as the real player answers later too. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        WebView webView;
        try {
            webView = new WebView(getContext());
        } catch (RuntimeException e) {
            mainHandler.post(() -> listener.onInitializationFailure(this, YouTubeInitializationResult.INTERNAL_ERROR));
            return;
        }
        removeAllViews();
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebPlayer player = new WebPlayer(webView);
        mainHandler.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    private final class WebPlayer implements YouTubePlayer {
        private final WebView webView;
        private boolean showFullscreenButton = true;
        private PlayerStateChangeListener listener;
        private String videoId;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        WebPlayer(WebView webView) {
            this.webView = webView;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.addJavascriptInterface(this, "AndroidPlayer");
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            if (listener != null) {
                listener.onLoading();
            }
            String html = "<html><body style=\"margin:0;background:#000\"><div id=\"player\"></div>"
                    + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>var player;"
                    + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                    + "videoId:" + JSONObject.quote(videoId) + ",playerVars:{autoplay:1,playsinline:1,fs:" + (showFullscreenButton ? 1 : 0) + "},"
                    + "events:{onReady:function(){AndroidPlayer.onReady();},"
                    + "onStateChange:function(e){AndroidPlayer.onStateChange(e.data);},"
                    + "onError:function(e){AndroidPlayer.onError(e.data);}}});}</script></body></html>";
            webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
        }

        @Override
        public void play() {
            webView.evaluateJavascript("if(player&&player.playVideo)player.playVideo();", null);
        }

        @Override
        public void pause() {
            webView.evaluateJavascript("if(player&&player.pauseVideo)player.pauseVideo();", null);
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onReady() {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onLoaded(videoId);
                }
            });
        }

        /** IFrame player states: 0 ended, 1 playing. */
        @JavascriptInterface
        public void onStateChange(int state) {
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (state == 1) {
                    listener.onVideoStarted();
                } else if (state == 0) {
                    listener.onVideoEnded();
                }
            });
        }

        /** IFrame player errors: 100 not found, 101 and 150 embedding refused. */
        @JavascriptInterface
        public void onError(int code) {
            ErrorReason reason = code == 101 || code == 150 ? ErrorReason.EMBEDDING_DISABLED
                    : code == 100 ? ErrorReason.NOT_PLAYABLE : ErrorReason.UNKNOWN;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onError(reason);
                }
            });
        }
    }
}
