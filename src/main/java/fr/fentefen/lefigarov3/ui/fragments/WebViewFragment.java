/*
 * Shows a URL in a JavaScript-enabled WebView with close, back and forward controls in a toolbar.
 * The URL and an optional type come from the arguments, and saveState and restoreState keep them
 * under the same keys. onCreateView builds the view, loads the URL and sends stat 15 when a type
 * is set. Each onStart resumes the WebView and sends stat 9 with the URL's host; onStop pauses the
 * WebView and onDestroyView destroys it.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private String mUrl;
    private WebView mWebView;
    private View mLeftArrow;
    private View mRightArrow;
    private String mType;

    public WebViewFragment() {
    }

    /**
     * The keys here match the ones restoreState reads.
     */
    public static WebViewFragment newInstance(String url, String type) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void populateArguments(Bundle bundle) {
        // Arguments use the same keys as saved state, so restoreState parses both.
        restoreState(bundle);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            getActivity().onBackPressed();
        } else if (id == R.id.left) {
            // Back and forward do nothing when the WebView history offers no entry in that
            // direction.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (id == R.id.right) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(getLayoutId(), container, false);

        View toolbar = root.findViewById(R.id.toolbar);
        // From KitKat on, the top padding and the toolbar height both grow by the status bar
        // height. For example, a 24px status bar with a 56px default toolbar gives 80px, so the
        // buttons sit below the status bar.
        if (UtilsBase.hasKitKat()) {
            toolbar.setPadding(0, UtilsBase.getStatusBarHeight(getActivity()), 0, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            params.height = UtilsBase.getStatusBarHeight(getActivity()) + (int) getResources().getDimensionPixelSize(R.dimen.toolbar_default_height);
        }

        mLeftArrow = root.findViewById(R.id.left);
        mRightArrow = root.findViewById(R.id.right);
        root.findViewById(R.id.close).setOnClickListener(this);
        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);

        mWebView = (WebView) root.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The arrows are enabled or disabled again after each history update, so they always
        // reflect what the WebView can reach.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                mLeftArrow.setEnabled(mWebView.canGoBack());
                mRightArrow.setEnabled(mWebView.canGoForward());
            }
        });

        mWebView.loadUrl(mUrl);

        // The type stat is only sent when a type was passed.
        if (getActivity() != null && !TextUtils.isEmpty(mType)) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", mType);
            params.put("url", mUrl);
            StatsManager.handleStat(getActivity(), 15, params);
        }

        return root;
    }

    /**
     * Subclasses can override this, but the layout must still provide the toolbar, left, right,
     * close and webview ids used above.
     */
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onStart() {
        super.onStart();

        mWebView.onResume();

        if (!TextUtils.isEmpty(mUrl)) {
            try {
                // Only the host is logged, not the path or query. A malformed URL throws here, and
                // no stat is sent.
                URL url = new URL(mUrl);
                if (!TextUtils.isEmpty(url.getHost()) && getActivity() != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url.getHost());
                    StatsManager.handleStat(getActivity(), 9, params);
                }
            } catch (Exception e) {
                // Exception in case of invalid url, do nothing
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mWebView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the view hierarchy goes, and the field is cleared so the
        // destroyed instance is not kept.
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mUrl = savedInstanceState.getString("url");
        mType = savedInstanceState.getString("type");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("url", mUrl);
        outState.putString("type", mType);
    }
}
