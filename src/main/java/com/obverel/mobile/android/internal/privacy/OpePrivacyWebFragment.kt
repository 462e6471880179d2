/*
 * Shows a URL in a WebView inside a dialog. newInstance stores the URL in the fragment arguments,
 * and onViewCreated hands the WebView, that URL and resultCallback to a new OpePrivacyWebManager.
 * Arguments are restored when the fragment is re-created, but resultCallback is a plain property
 * and is not.
 */
package com.obverel.mobile.android.internal.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.obverel.mobile.android.R

/**
 * Dialog that shows Privacy page in WebView
 *
 **/
internal class OpePrivacyWebFragment : DialogFragment() {

    companion object {
        /**
         * Key under which newInstance stores the URL and setupWebView reads it back.
         */
        private const val KEY_WEB_VIEW_FRAGMENT = "KEY_WEB_VIEW_FRAGMENT"

        @JvmStatic
        fun newInstance(url: String) = OpePrivacyWebFragment().apply {
            arguments = Bundle().also {
                it.putString(KEY_WEB_VIEW_FRAGMENT, url)
            }
        }
    }

    private lateinit var webView: WebView

    /**
     * Set this before onViewCreated, because its value is passed to the manager only once.
     */
    var resultCallback: (() -> Unit)? = null

    override fun getTheme(): Int = R.style.ope_sdk_DialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.ope_sdk_privacy_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain a WebView with this id, or this line throws.
        webView = view.findViewById<WebView>(R.id.ospWebView)!!

        // Web page
        setupWebView()
    }

    // -- Sub methods ----------------------------------------
    private fun setupWebView() {
        // A missing argument falls back to an empty string rather than null.
        val webPageFragmentUrl = arguments?.getString(KEY_WEB_VIEW_FRAGMENT).orEmpty()
        val webManager = OpePrivacyWebManager()
        webManager.showPrivacyPage(
            webView = webView,
            url = webPageFragmentUrl,
            resultCallback = resultCallback,
        )
    }

}
