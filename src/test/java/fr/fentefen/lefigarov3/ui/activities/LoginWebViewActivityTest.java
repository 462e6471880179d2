/*
 * Tests login through the web view. Robolectric's web view does not load pages, so the tests play
 * the page's part. They read the authorize URL the web view was given, post the login form to the
 * server themselves with the echoed state, client_id and redirect_uri, and read the redirect. That
 * redirect is then handed to the web view client the way Android would, and the tests check the
 * logged-in user and the screen that follows.
 */
package fr.fentefen.lefigarov3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginWebViewActivityTest {

    @Before
    public void newProcess() {
        // The logged-in user lives in a static field that would otherwise carry over from an
        // earlier test in the same JVM.
        CommonsBase.sUser = null;
    }

    /** The web view's part: the login form of the page it shows is sent; returns the redirect the server answers. */
    static String submitLoginPage(Device device, String email, String password) throws Exception {
        WebView web = device.top().findViewById(R.id.webview);
        // The last URL the web view was asked to load is the authorize page. Its query holds the
        // values the form must send back.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        String form = "email=" + enc(email) + "&password=" + enc(password);
        for (String key : new String[]{"state", "client_id", "redirect_uri"}) form += "&" + key + "=" + enc(page.getQueryParameter(key));
        HttpURLConnection post = (HttpURLConnection) new URL(page.toString().substring(0, page.toString().indexOf("auth?")) + "login").openConnection();
        // Redirects are not followed, so the server's Location header, the callback carrying the
        // code and state, can be read here.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String redirect = post.getHeaderField("Location");
        assertNotNull("no redirect from the login page", redirect);
        return redirect;
    }

    /** The web view meets a link: it asks the app first, as Android's web view does. */
    static void follow(Device device, String url) throws Exception {
        WebView web = device.top().findViewById(R.id.webview);
        // The client's shouldOverrideUrlLoading is called directly, as a real web view would call
        // it. The device is then given time to finish the work it starts before the assertions
        // run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        device.settle(5);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    public void loginFromTheWelcomeScreenLogsInWithoutPremium() throws Exception {
        Device device = new Device().launch();
        device.tap("Tout accepter");
        device.tap("Se connecter");
        assertEquals(LoginWebViewActivity.class, device.top().getClass());

        follow(device, submitLoginPage(device, "marie@example.org", "secret"));
        assertNotNull(CommonsBase.sUser);
        assertEquals("marie@example.org", CommonsBase.sUser.getEmail());
        // A plain account logs in without becoming premium.
        assertFalse(UtilsBase.isPremium());
        // the login screen closed and the welcome screen, seeing a logged-in user, went on to the home feed
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void aCallbackThatDoesNotEchoTheRequestStateIsRefused() throws Exception {
        Device device = new Device().launch();
        device.tap("Tout accepter");
        device.tap("Se connecter");
        String redirect = submitLoginPage(device, "paul@example.org", "secret");
        // the server's code under another state, as a forged link would carry it
        follow(device, redirect.replaceAll("state=[^&]*", "state=forged"));
        assertNull(CommonsBase.sUser);
        // The refused callback leaves no user and keeps the login screen open.
        assertEquals(LoginWebViewActivity.class, device.top().getClass());
    }
}
