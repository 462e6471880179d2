/*
 * Tests the menu's logout dialog for a user who first logs in through the app's login web view.
 * browse acts as that web view: it sends the request itself and passes any redirect Location to
 * the app's WebViewClient, which is how the login and logout pages hand control back to the app.
 * loggedIn builds the login form from the query parameters of the URL the login screen loaded, so
 * the form answers the authorization request the app itself started. The test then checks that
 * Annuler keeps the user and that confirming clears the app's user, opens the logout page and
 * returns to the menu.
 */
package fr.fentefen.lefigarov3.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.LogoutWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logout from the menu: cancelled, nothing changes; confirmed, it ends the web session and the app's. */
@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {

    /** The login page's form, filled and sent as the web view would; its redirect goes back to the app's web view client. */
    private static void browse(Device device, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header stays readable; following it would
        // hide the redirect the app's client has to see.
        c.setInstanceFollowRedirects(false);
        // A null form means a plain GET. A form turns the request into a POST whose body is the
        // UTF-8 form text.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String location = c.getHeaderField("Location");
        c.disconnect();
        WebView web = device.top().findViewById(R.id.webview);
        // Without a Location header the client is not called, but the device still settles for
        // five rounds.
        if (location != null) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        device.settle(5);
    }

    private static Device loggedIn(String email) throws Exception {
        Device device = new Device().launch().tap("Tout accepter").tap("Passer").tap("Menu").tap("Se connecter");
        // The state, client_id and redirect_uri are read from the URL the login web view was last
        // told to load.
        Uri auth = Uri.parse(shadowOf((WebView) device.top().findViewById(R.id.webview)).getLastLoadedUrl());
        // The redirect_uri is encoded again because getQueryParameter returns it decoded, and it
        // must go back into the form intact.
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret&state=" + auth.getQueryParameter("state")
                + "&client_id=" + auth.getQueryParameter("client_id") + "&redirect_uri=" + URLEncoder.encode(auth.getQueryParameter("redirect_uri"), "UTF-8");
        browse(device, CommonsBase.AGORA_CONNECT_SERVER + "oauth/v2/login", form);
        // A successful login ends back on MainActivity.
        assertEquals(MainActivity.class, device.top().getClass());
        return device;
    }

    @Test
    public void cancelledLogoutKeepsTheUserAndConfirmedLogoutEndsBothSessions() throws Exception {
        Device device = loggedIn("marie@mail.example");
        assertTrue(device.texts().toString(), device.texts().contains("marie@mail.example"));

        device.tap("Se déconnecter");
        assertTrue(device.texts().toString(), device.texts().contains("Voulez-vous vous déconnecter ?"));
        device.tap("Annuler");
        assertNotNull(CommonsBase.sUser);
        assertTrue(device.texts().toString(), device.texts().contains("marie@mail.example"));

        // The first tap opens the dialog; the second hits the dialog's confirm button, which bears
        // the same label.
        device.tap("Se déconnecter").tap("Se déconnecter");
        assertEquals("Vous êtes déconnecté", ShadowToast.getTextOfLatestToast());
        assertNull(CommonsBase.sUser);
        assertEquals(LogoutWebViewActivity.class, device.top().getClass());
        String logoutPage = shadowOf((WebView) device.top().findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(CommonsBase.AGORA_CONNECT_SERVER + "logout", logoutPage);

        // The logout page is fetched with a GET, and its redirect returns the app to MainActivity
        // with the logged-out menu.
        browse(device, logoutPage, null);
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Se connecter"));
        assertFalse(device.texts().contains("marie@mail.example"));
    }
}
