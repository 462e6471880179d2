/*
 * Loads a URL from the arguments into a bare WebView with JavaScript and DOM storage enabled. It
 * has no toolbar or navigation controls, and it sends no stats. The URL is read from the arguments
 * through restoreState and saved under the same PARAM_URL key.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import fr.fentefen.base.R;

public class WebViewNakedFragment extends BaseFragment {

    /**
     * The single bundle key used by newInstance, restoreState and saveState.
     */
    private static final String PARAM_URL = "url";
    private static final String TAG = WebViewNakedFragment.class.getSimpleName();

    private String mUrl;

    public static WebViewNakedFragment newInstance(String url) {
        WebViewNakedFragment fragment = new WebViewNakedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WebViewNakedFragment() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_webview_naked, container, false);

        WebView webView = (WebView) root.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is enabled here, unlike in WebViewFragment, so pages that use web storage
        // can work.
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // Installing a plain WebViewClient makes clicked links load inside this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);

        return root;
    }

    @Override
    protected void populateArguments(Bundle bundle) {
        // Arguments and saved state share the key, so restoreState parses both.
        restoreState(bundle);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mUrl = savedInstanceState.getString(PARAM_URL);
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString(PARAM_URL, mUrl);
    }
}
