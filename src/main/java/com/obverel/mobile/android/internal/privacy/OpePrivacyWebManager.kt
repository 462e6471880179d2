/*
 * Loads a URL in a WebView with JavaScript enabled and bridges one page button to the SDK. After
 * each page load, it reads the button's value into jsOptButtonState and attaches a click handler
 * that calls the bridged onClick. onClick enables or disables Ope depending on that stored value
 * and then runs resultCallback.
 */
package com.obverel.mobile.android.internal.privacy

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obverel.mobile.android.Ope

class OpePrivacyWebManager {

    companion object {
        /**
         * The click script calls OptOut.onClick, so this name must match it.
         */
        private const val JS_INTERFACE_NAME = "OptOut"

        private const val OPT_OUT_BUTTON = "document.getElementById('optOut')"
        private const val OPT_IN_BUTTON = "document.getElementById('optIn')"

        /**
         * Compared case-insensitively with the button value read from the page.
         */
        private const val OPT_IN_BUTTON_NAME = "Opt-in"
        private const val OPT_OUT_BUTTON_NAME = "Opt-out"
    }

    /**
     * The page can call only methods annotated with JavascriptInterface, and they run on the
     * WebView's JavaScript thread, not the main thread.
     */
    private val jsInterface = object {
        @JavascriptInterface
        fun onClick() {
            // For example, "OPT-IN" lowercases to "opt-in", matches and enables Ope; any other
            // value, including "Opt-out", disables it.
            if (jsOptButtonState.lowercase() == OPT_IN_BUTTON_NAME.lowercase()) {
                Ope.enable()
            } else {
                Ope.disable()
            }
            resultCallback?.invoke()
        }
    }

    /**
     * Set only by setJsOptButtonState and read when the page button is clicked.
     */
    private lateinit var jsOptButtonState: String

    private var resultCallback: (() -> Unit)? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun showPrivacyPage(
        webView: WebView,
        url: String,
        resultCallback: (() -> Unit)? = null,
    ) {
        // Kept on the manager so that jsInterface can reach it later.
        this.resultCallback = resultCallback

        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME)
        // Scripts are injected in onPageFinished, so they run after the page has loaded and again
        // after each later load.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The value comes back JSON-encoded, for example "\"Opt-in\"", so the quotes are
                // stripped.
                view?.evaluateJavascript(jsGetOptButtonState()) { result ->
                    setJsOptButtonState(result)
                }
                view?.evaluateJavascript(jsClickListener(), null)
            }
        }
        webView.loadUrl(url)
    }

    /**
     * The handler calls the bridged onClick first, then picks a request based on the button's
     * value.
     */
    private fun jsClickListener(): String {
        return """javascript:
            var button = document.getElementById('optOut') ?? document.getElementById('optIn');
            button.onclick = function() {
                OptOut.onClick();
                if (button.value == 'Opt-out') {
                    doRequest('POST', '/acme/v2/tagger/delete', getFormData('requestDeletionForm'));
                } else {
                    doRequest('DELETE', '/acme/v2/tagger/optout');
                };
            };      """
    }

    private fun jsGetOptButtonState(): String {
        return """javascript:
            var button = document.getElementById('optOut') ?? document.getElementById('optIn');
            button.value;"""
    }

    fun setJsOptButtonState(result: String) {
        // For example, "\"Opt-out\"" has seven characters kept between the quotes, giving Opt-out.
        jsOptButtonState = result.substring(1, result.length - 1) // remove quotes
    }
}
