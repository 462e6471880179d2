/*
 * Settings screen that loads the settings_legal_url page into a WebView, with a back button that
 * acts like the system back key.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.fentefen.lefigarov3.R;

/**
 * Legal notices page, shown in a WebView below the menu header.
 */
public class LegalFragment extends Fragment {

    public static LegalFragment newInstance() {
        return new LegalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal, container, false);
        // getActivity is checked because the fragment may already be detached when the tap
        // arrives.
        view.findViewById(R.id.back).setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        WebView webView = view.findViewById(R.id.webview);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.settings_legal_url));
        return view;
    }
}
