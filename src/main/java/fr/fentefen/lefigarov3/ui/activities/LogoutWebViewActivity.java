package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.fragments.WebViewNakedFragment;

/**
 * Loads the account server's logout page in a WebViewNakedFragment, so the web session ends along
 * with the app session, and closes once the server redirects to its root.
 */
public class LogoutWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, WebViewNakedFragment.newInstance(CommonsBase.AGORA_CONNECT_SERVER + "logout"))
                    .commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The fragment view exists once started. Its page keeps loading; only the redirect to the
        // server root, which ends the logout, is caught here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getView() != null) {
            WebView webView = fragment.getView().findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (CommonsBase.AGORA_CONNECT_SERVER.equals(url)) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
