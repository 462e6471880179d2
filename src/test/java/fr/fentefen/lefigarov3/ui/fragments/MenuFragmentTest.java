/*
 * Tests the logged-out menu tab: its entries, help online and offline, the text size picker, links
 * to the group's other apps, and the alerts entry. Alerts switched off by the settings' master
 * switch, and alerts blocked by the system, each show the entry as "Alertes désactivées". Tapping
 * that entry turns them back on, either by starting OtherDownloadService or by asking for the
 * notification permission. Robolectric shadows stand for the system's network, notification and
 * permission state.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.AppMenu;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.WebViewActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The menu tab: help, text size, the group's other apps, and the alerts entry in its three states (with the settings' master switch). */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /**
     * Launches past consent and onboarding and opens the menu tab.
     */
    private static Device menu() throws Exception {
        return new Device().launch().tap("Tout accepter").tap("Passer").tap("Menu");
    }

    @Test
    public void entriesOpenHelpTextSizeAndTheOtherApps() throws Exception {
        Device device = menu();
        // A logged-out menu offers login and subscription and no logout.
        assertTrue(device.texts().toString(), device.texts().containsAll(java.util.List.of("Se connecter", "S'abonner", "Alertes")));
        assertFalse(device.texts().contains("Se déconnecter"));

        device.tap("Aide");
        assertEquals(WebViewActivity.class, device.top().getClass());
        assertEquals(CommonsBase.URL_FAQ, shadowOf((WebView) device.top().findViewById(R.id.webview)).getLastLoadedUrl());
        device.back();

        device.tap("Taille du texte");
        assertTrue("the default is the normal size", ((RadioButton) device.find("Normale")).isChecked());
        device.tap("Grande");
        // Choosing "Grande" stores font size index 2, read back through UtilsBase.
        assertEquals(2, UtilsBase.getFontSizeIndex(device.top()));
        device.back();

        // The entry's label comes from the app's menu model. Tapping it records a store intent in
        // device.otherApps, and the newest one is checked.
        device.tap(RuntimeEnvironment.getApplication().getString(AppMenu.MADAME.getStringId()));
        Intent store = device.otherApps.get(device.otherApps.size() - 1);
        // The store link is a market URI built from the app's package name.
        assertEquals("market://details?id=" + AppMenu.MADAME.getPackageName(), store.getDataString());
    }

    @Test
    public void helpOfflineOnlySaysSo() throws Exception {
        Device device = menu();
        ConnectivityManager connectivity = (ConnectivityManager) device.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes help show the no-connection toast instead of opening
        // its web page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        device.tap("Aide");
        assertEquals(device.top().getString(R.string.network_no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(device.top() instanceof WebViewActivity);
    }

    @Test
    public void alertsTurnedOffInTheSettingsAreTurnedBackOnFromTheMenu() throws Exception {
        Device device = menu().tap("Alertes");
        // Switching notifications off in the settings shows the disabled notice. Activer turns
        // them back on, and switching off again before going back leaves the menu entry disabled.
        device.tap("settings_notifications_enable_switch");
        assertTrue(device.texts().toString(), device.texts().contains("Les notifications sont désactivées."));
        device.tap("Activer");
        assertFalse(device.texts().toString(), device.texts().contains("Les notifications sont désactivées."));
        device.tap("settings_notifications_enable_switch").back();
        assertTrue(device.texts().toString(), device.texts().contains("Alertes désactivées"));

        // Started services are cleared so the next one read is the one this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        device.tap("Alertes désactivées");
        assertTrue(device.texts().toString(), device.texts().contains("Alertes"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OtherDownloadService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void blockedNotificationsAskForThePermissionThenTurnAlertsOn() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are blocked before the menu opens, so the entry reads as disabled from the
        // start.
        shadowOf(notifications).setNotificationsEnabled(false);
        Device device = menu();
        assertTrue(device.texts().toString(), device.texts().contains("Alertes désactivées"));

        device.tap("Alertes désactivées");
        ShadowActivity.PermissionsRequest asked = shadowOf(device.top()).getLastRequestedPermission();
        // Tapping the entry asks for POST_NOTIFICATIONS as the first requested permission.
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);

        // the user allows it in the system's dialog
        shadowOf(notifications).setNotificationsEnabled(true);
        // The grant is delivered straight to the activity, after notifications are enabled, so the
        // app sees them allowed when it handles the result.
        device.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        device.settle(1);
        assertTrue(device.texts().toString(), device.texts().contains("Alertes"));

        // a second refusal: the menu now leads to the settings through its pop-up
        shadowOf(notifications).setNotificationsEnabled(false);
        // Going to Accueil and back to Menu rebuilds the menu. With the permission already asked
        // once, tapping the entry now shows the pop-up that leads to the settings.
        device.tap("Accueil").tap("Menu").tap("Alertes désactivées");
        assertTrue(device.texts().toString(), device.texts().contains("Activez les notifications pour ne rien manquer."));
    }
}
