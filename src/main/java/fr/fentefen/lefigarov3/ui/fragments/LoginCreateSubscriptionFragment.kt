/*
 * Runs a WebView account creation and login flow that links a saved subscription purchase to a
 * server account. onCreateView sets up the WebView, loads the server's logout page and calls
 * getToken. getToken fetches a create-account token, and getTransactionId then posts the saved
 * purchase for validation to get a transaction id. possiblyMoveForward opens the transaction page
 * only after both the logout navigation and the transaction id have arrived, in either order. The
 * WebViewClient then runs an OAuth authorization-code exchange guarded by a random state value,
 * stores the tokens and schedules a worker, and a local login broadcast closes the activity.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.ComponentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fr.fentefen.base.R
import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.communication.AgoraRestClient
import fr.fentefen.lefigarov3.data.model.agora.helper.PlayValidationResponse
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseData
import fr.fentefen.lefigarov3.data.model.agora.helper.PurchaseInnerData
import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.data.workers.AgoraLoginFromTokenWorker
import fr.fentefen.lefigarov3.utils.UtilsBase

import java.security.SecureRandom

import org.apache.commons.lang3.RandomStringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCreateSubscriptionFragment : BaseFragment() {

    private var webView: WebView? = null
    /**
     * Set to true when navigation reaches the server root URL; it is one of the two conditions
     * possiblyMoveForward waits for.
     */
    private var isLogout = false
    /**
     * Bearer token from getToken, used only for the purchase validation request.
     */
    private var agoraToken: String? = null
    /**
     * Id returned by purchase validation; it is the second condition possiblyMoveForward waits
     * for.
     */
    private var transactionId: String? = null
    /**
     * Origin code restored from the arguments bundle; it is attached to both stats events and
     * passed to the login worker.
     */
    private var loginFrom = 0

    /**
     * Created in onCreateView, registered in onStart and unregistered in onStop, so it only
     * listens while the fragment is started.
     */
    private var feedbackReceiver: BroadcastReceiver? = null

    /**
     * An empty token or a network failure backs out of the screen. Success chains straight into
     * getTransactionId.
     */
    private fun getToken() {
        AgoraRestClient.REST_CONNECT?.getCreateAccountToken(AgoraCommons.clientId, AgoraCommons.secretId)?.enqueue(object : Callback<TokenResponse> {
            override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                if (!TextUtils.isEmpty(response.body()?.token)) {
                    agoraToken = response.body()?.token
                    getTransactionId()
                } else {
                    (activity as? ComponentActivity)?.onBackPressed()
                }
            }

            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                (activity as? ComponentActivity)?.onBackPressed()
            }
        })
    }

    /**
     * Returns silently, without backing out, when the token, the activity or either saved purchase
     * value is missing. The screen then stays on the current page.
     */
    private fun getTransactionId() {
        val context = activity
        val settingsPreferences = context?.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
        val subscriptionToken = settingsPreferences?.getString("com.lefigaro.recipe.settings.subscription_token", "") ?: ""
        // The default applies only when the key is absent. A stored empty string still fails the
        // check below.
        val subscriptionId = settingsPreferences?.getString("com.lefigaro.recipe.settings.subscription_id", "fr.fentefen.lefigarov3.abo_hebdo") ?: ""
        if (TextUtils.isEmpty(agoraToken) || context == null || TextUtils.isEmpty(subscriptionToken) || TextUtils.isEmpty(subscriptionId)) {
            return
        }

        var purchaseInnerData: PurchaseInnerData? = null
        val source = settingsPreferences?.getString("com.lefigaro.recipe.settings.purchase_source", null)
        // Extra purchase data is attached only when a source was saved. The URL may still be null.
        if (!TextUtils.isEmpty(source)) {
            val url = settingsPreferences?.getString("com.lefigaro.recipe.settings.purchase_url", null)
            purchaseInnerData = PurchaseInnerData(url, source!!)
        }
        AgoraRestClient.REST_PRIME?.playValidation(
            "Bearer $agoraToken",
            PurchaseData(
                subscriptionToken,
                subscriptionId,
                "com.lefigaro.recipe",
                purchaseInnerData
            ).requestBody
        )?.enqueue(object : Callback<PlayValidationResponse?> {
            // A response without an id backs out, the same as a failure.
            override fun onResponse(call: Call<PlayValidationResponse?>, response: Response<PlayValidationResponse?>) {
                if (!TextUtils.isEmpty(response.body()?.id)) {
                    transactionId = response.body()?.id
                    possiblyMoveForward()
                } else {
                    (activity as? ComponentActivity)?.onBackPressed()
                }
            }

            override fun onFailure(call: Call<PlayValidationResponse?>, t: Throwable) {
                (activity as? ComponentActivity)?.onBackPressed()
            }
        })
    }

    /**
     * Called from both the validation response and the root-URL navigation. For example, if the
     * root URL is reached first, isLogout is true but transactionId is null, so nothing loads. The
     * later validation response calls this again and the page loads.
     */
    private fun possiblyMoveForward() {
        if (isLogout && !TextUtils.isEmpty(transactionId) && activity != null) {
            var loadUrl = (CommonsBase.AGORA_CONNECT_SERVER + "extension/app?trans_id=" + transactionId
                    + "&client=" + AgoraCommons.client
                    + "&redirect_uri=" + AgoraCommons.redirectUri + "login")
            // Premium subscribers get an extra type parameter on the same URL.
            if (CommonsBase.sIsPremiumSubscription) {
                loadUrl += "&type=secondary"
            }
            makeLog(loadUrl)
            webView?.loadUrl(loadUrl)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val inflate = inflater.inflate(R.layout.fragment_login_webview, container, false)

        val toolbar = inflate.findViewById<View>(R.id.toolbar)
        // Pads the toolbar below the status bar and grows its height by the same amount. For
        // example, a 24px status bar and a 56px default toolbar give an 80px toolbar with 24px top
        // padding.
        if (UtilsBase.hasKitKat()) {
            toolbar.setPadding(0, UtilsBase.getStatusBarHeight(activity), 0, 0)
            val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            params.height = UtilsBase.getStatusBarHeight(activity) + resources.getDimensionPixelSize(R.dimen.toolbar_default_height)
        }

        inflate.findViewById<View>(R.id.close).setOnClickListener {
            (activity as? ComponentActivity)?.onBackPressed()
        }
        webView = inflate.findViewById(R.id.webview)
        webView?.settings?.javaScriptEnabled = true
        webView?.webChromeClient = WebChromeClient()
        webView?.settings?.userAgentString = "Mozilla/5.0 Google"

        // Acts only on the login action and only when a user is set. It records stat 17 before
        // finishing the activity.
        feedbackReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "fenbelix.action.LOGIN" -> {
                        if (CommonsBase.sUser != null && activity != null) {
                            StatsManager.handleStat(activity, 17, hashMapOf<String, Any>("login_from" to loginFrom))
                            activity!!.finish()
                        }
                    }
                }
            }
        }

        // The server root. An exact navigation to it is treated as the end of the logout.
        val logoutUrl = CommonsBase.AGORA_CONNECT_SERVER
        webView?.webViewClient = object : WebViewClient() {
            // Random value for the current authorize request. It must match the state echoed back
            // in the callback.
            var state = ""
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                makeLog("Got: $url")
                if (this@LoginCreateSubscriptionFragment.view != null && activity != null) {
                    if (url == logoutUrl) {
                        isLogout = true
                        possiblyMoveForward()
                        return true
                    } else if (url == AgoraCommons.redirectUri + "login" || url == AgoraCommons.redirectUri + "login#_=_" || url == AgoraCommons.redirectUri + "login#") {
                        if (activity != null) {
                            // A login redirect from the forgot-password page closes the activity
                            // instead of starting OAuth.
                            if (view?.originalUrl == logoutUrl + "forgot-password?redirect_uri=" + AgoraCommons.redirectUri + "login&client=" + AgoraCommons.client) {
                                activity!!.finish()
                                return true
                            }
                        }
                        requireView().findViewById<View>(R.id.spinner).visibility = View.VISIBLE
                        // Ten alphanumeric characters drawn from SecureRandom.
                        state = RandomStringUtils.random(10, 0, 0, true, true, null, SecureRandom())
                        val loadUrl = (logoutUrl + "oauth/v2/auth?state=" + state
                                + "&response_type=code&client_id=" + AgoraCommons.clientId + "&redirect_uri=" + AgoraCommons.redirectUri + "callback")
                        makeLog(loadUrl)
                        webView?.loadUrl(loadUrl)
                        return true
                    } else if (url!!.contains(AgoraCommons.redirectUri + "callback") && url.contains("code=") && url.contains("state=")) {
                        // The subscription token is marked as used before the code exchange,
                        // whatever its outcome. commit writes synchronously.
                        activity?.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)?.edit()
                            ?.putBoolean("com.lefigaro.recipe.settings.subscription_token_used", true)?.commit()
                        val code = Uri.parse(url).getQueryParameter("code")
                        val state = Uri.parse(url).getQueryParameter("state")
                        // The code is exchanged only when code and state are present and the state
                        // matches this client's value. Otherwise nothing is sent, but the callback
                        // URL is still swallowed.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(state) && state == this.state) {
                            AgoraRestClient.REST_CONNECT!!.getLoginTokenFromCode(code!!, AgoraCommons.clientId, AgoraCommons.secretId,
                                "authorization_code", AgoraCommons.redirectUri + "callback").enqueue(object : Callback<TokenResponse?> {
                                    override fun onResponse(call: Call<TokenResponse?>, response: Response<TokenResponse?>) {
                                        val token = response.body()
                                        // A missing access or refresh token, or a detached
                                        // activity, hides the spinner and stops here.
                                        if (token == null || TextUtils.isEmpty(token.token) || TextUtils.isEmpty(token.refreshToken) || activity == null) {
                                            this@LoginCreateSubscriptionFragment.view?.findViewById<View>(R.id.spinner)?.visibility = View.GONE
                                            return
                                        }
                                        // The tokens are kept in shared static fields and then
                                        // persisted by saveAgoraToken. This callback does not
                                        // close the screen; feedbackReceiver does that when the
                                        // login broadcast arrives.
                                        CommonsBase.sAgoraToken = token.token
                                        CommonsBase.sAgoraRefreshToken = token.refreshToken
                                        CommonsBase.sAgoraExpirationTimestamp = token.expirationTimestamp
                                        UtilsBase.saveAgoraToken(activity)
                                        AgoraLoginFromTokenWorker.scheduleWork(loginFrom)
                                    }

                                    override fun onFailure(call: Call<TokenResponse?>, t: Throwable) {
                                        this@LoginCreateSubscriptionFragment.view?.findViewById<View>(R.id.spinner)?.visibility = View.GONE
                                    }
                                })
                        }
                        // Returning true keeps the WebView from loading the redirect URI itself.
                        return true
                    }
                }
                makeLog("Default: $url")
                // Any other URL, or any URL while the view or activity is gone, falls back to
                // default handling.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        // Starts at the logout path. When navigation then reaches the server root,
        // shouldOverrideUrlLoading sets isLogout.
        val loadUrl = logoutUrl + ACTION_LOGOUT
        makeLog(loadUrl)
        webView?.loadUrl(loadUrl)

        // Runs alongside the page load, and possiblyMoveForward joins the two results.
        getToken()

        return inflate
    }

    /**
     * Resumes the WebView, starts listening for the login broadcast and records stat 18 each time
     * the fragment starts.
     */
    override fun onStart() {
        super.onStart()

        webView?.onResume()

        val intentFilter = IntentFilter()
        intentFilter.addAction("fenbelix.action.LOGIN")
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        localBroadcastManager.registerReceiver(feedbackReceiver!!, intentFilter)

        StatsManager.handleStat(activity, 18, hashMapOf<String, Any>("login_from" to loginFrom))
    }

    /**
     * Mirrors onStart: pauses the WebView and unregisters the receiver.
     */
    override fun onStop() {
        super.onStop()

        webView!!.onPause()
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        localBroadcastManager.unregisterReceiver(feedbackReceiver!!)
    }

    // Logging is disabled
    private fun makeLog(text: String) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Arguments and saved state share the same key, so both are read by restoreState.
     */
    override fun populateArguments(savedInstanceState: Bundle?) {
        restoreState(savedInstanceState)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle or a missing key gives 0.
        loginFrom = savedInstanceState?.getInt(KEY_LOGIN_FROM) ?: 0
    }

    override fun saveState(outState: Bundle?) {
        outState?.putInt(KEY_LOGIN_FROM, loginFrom)
    }

    companion object {
        private const val ACTION_LOGOUT = "logout"
        private const val KEY_LOGIN_FROM = "login_from"

        /**
         * Stores the origin code under the key that populateArguments and restoreState read back.
         */
        fun newInstance(loginFrom: Int): LoginCreateSubscriptionFragment {
            val fragment = LoginCreateSubscriptionFragment()
            val args = Bundle()
            args.putInt(KEY_LOGIN_FROM, loginFrom)
            fragment.arguments = args
            return fragment
        }
    }
}
