/*
 * Runs an OAuth authorization-code login inside a WebView. loadAuthorization opens the
 * authorization page with a new random state. The WebViewClient catches redirects to the redirect
 * URI and either restarts authorization or hands a matching callback's code to requestToken.
 * requestToken exchanges the code asynchronously, stores and saves the tokens in CommonsBase, and
 * then schedules AgoraLoginFromTokenWorker. The receiver, registered only between onStart and
 * onStop, finishes the screen once the LOGIN broadcast arrives with a user set. Stats 18 and 17
 * carry the login origin and are sent on each start and on success.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.RandomStringUtils;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.AgoraCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.AgoraRestClient;
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.workers.AgoraLoginFromTokenWorker;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account login in a WebView: the account server's authorization page, then the callback code is
 * exchanged for tokens and AgoraLoginFromTokenWorker loads the user. The screen closes on the
 * LOGIN broadcast, once the user is set. "login_from" tells where the login was asked from.
 */
public class LoginWebViewActivity extends AppCompatActivity {

    private WebView mWebView;
    private int mLoginFrom;
    /**
     * Each loadAuthorization overwrites this, so a callback from an earlier request no longer
     * matches and is ignored.
     */
    private String mState;

    private final BroadcastReceiver mFeedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A LOGIN broadcast without a user in CommonsBase leaves the screen open, spinner
            // included.
            if ("fenbelix.action.LOGIN".equals(intent.getAction()) && CommonsBase.sUser != null) {
                StatsManager.handleStat(LoginWebViewActivity.this, 17, loginFromParams());
                finish();
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_webview);
        mLoginFrom = getIntent().getIntExtra("login_from", 0);

        View toolbar = findViewById(R.id.toolbar);
        // From KitKat on, the toolbar reaches under the status bar: its top padding and its height
        // both grow by the bar's height. For example, a 24 px bar and a 56 px default give 80 px
        // with 24 px of padding.
        if (UtilsBase.hasKitKat()) {
            toolbar.setPadding(0, UtilsBase.getStatusBarHeight(this), 0, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            params.height = UtilsBase.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.toolbar_default_height);
        }
        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());

        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 Google");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String redirectUri = AgoraCommons.INSTANCE.getRedirectUri();
                // The three forms, bare and with the "#_=_" or "#" fragment, must match exactly;
                // anything else falls through to the callback test.
                if (url.equals(redirectUri + "login") || url.equals(redirectUri + "login#_=_") || url.equals(redirectUri + "login#")) {
                    // Back from account creation or password reset: ask for authorization again.
                    loadAuthorization();
                    return true;
                } else if (url.contains(redirectUri + "callback") && url.contains("code=") && url.contains("state=")) {
                    // Example: a URL ending in callback?code=abc&state=Q1w2E3r4T5 gives code "abc"
                    // and state "Q1w2E3r4T5".
                    String code = Uri.parse(url).getQueryParameter("code");
                    String state = Uri.parse(url).getQueryParameter("state");
                    // The callback counts only when it echoes the state of the request sent.
                    if (!TextUtils.isEmpty(code) && state != null && state.equals(mState)) {
                        requestToken(code);
                    }
                    return true;
                }
                return false;
            }
        });

        loadAuthorization();
    }

    private void loadAuthorization() {
        // The state is ten ASCII letters or digits drawn from a SecureRandom.
        mState = RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom());
        mWebView.loadUrl(CommonsBase.AGORA_CONNECT_SERVER + "oauth/v2/auth?state=" + mState
                + "&response_type=code&client_id=" + AgoraCommons.INSTANCE.getClientId()
                + "&redirect_uri=" + AgoraCommons.INSTANCE.getRedirectUri() + "callback");
    }

    private void requestToken(String code) {
        findViewById(R.id.spinner).setVisibility(View.VISIBLE);
        // The grant type and the redirect URI repeat those of the authorization request, as the
        // code exchange requires.
        AgoraRestClient.REST_CONNECT.getLoginTokenFromCode(code, AgoraCommons.INSTANCE.getClientId(), AgoraCommons.INSTANCE.getSecretId(),
                "authorization_code", AgoraCommons.INSTANCE.getRedirectUri() + "callback").enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                TokenResponse token = response.body();
                // The screen may have closed during the call; in that case, or with either token
                // missing, nothing is stored and the spinner is hidden.
                if (isFinishing() || token == null || TextUtils.isEmpty(token.getToken()) || TextUtils.isEmpty(token.getRefreshToken())) {
                    findViewById(R.id.spinner).setVisibility(View.GONE);
                    return;
                }
                // The spinner stays until the LOGIN broadcast closes the screen.
                CommonsBase.sAgoraToken = token.getToken();
                CommonsBase.sAgoraRefreshToken = token.getRefreshToken();
                CommonsBase.sAgoraExpirationTimestamp = token.getExpirationTimestamp();
                UtilsBase.saveAgoraToken(LoginWebViewActivity.this);
                // The worker receives the login origin.
                AgoraLoginFromTokenWorker.Companion.scheduleWork(mLoginFrom);
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // A network failure only hides the spinner, with no message shown.
                findViewById(R.id.spinner).setVisibility(View.GONE);
            }
        });
    }

    private Map<String, Object> loginFromParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("login_from", mLoginFrom);
        return params;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is paired with onPause in onStop, so the WebView pauses while the screen is not
        // visible.
        mWebView.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mFeedbackReceiver, new IntentFilter("fenbelix.action.LOGIN"));
        // The stat is sent on every start, including returns from the background, not just the
        // first.
        StatsManager.handleStat(this, 18, loginFromParams());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebView.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFeedbackReceiver);
    }
}
