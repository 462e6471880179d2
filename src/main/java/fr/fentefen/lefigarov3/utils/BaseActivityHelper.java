/*
 * Starts the login, subscription, logout and web view screens with the intent extras they read.
 * The login entry point sends the user to the subscription screen when the premium-subscription
 * flag is set, and a web view opens only when a network is available.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.LoginCreateSubscriptionActivity;
import fr.fentefen.lefigarov3.ui.activities.LoginWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.LogoutWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.WebViewActivity;

public class BaseActivityHelper {
    /**
     * When sIsPremiumSubscription is set, type is dropped and only the origin is passed on.
     */
    public static void openLoginWebViewActivity(Context context, int type, int from) {
        if (CommonsBase.sIsPremiumSubscription)
            openLoginCreateSubscriptionActivity(context, from);
        else {
            Intent intent = new Intent(context, LoginWebViewActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("login_from", from);
            context.startActivity(intent);
        }
    }

    public static void openLoginCreateSubscriptionActivity(Context context, int from) {
        Intent intent = new Intent(context, LoginCreateSubscriptionActivity.class);
        intent.putExtra("login_from", from);
        context.startActivity(intent);
    }

    /**
     * Without a network this shows toast code 1 and opens nothing; the from argument travels under
     * the "type" key.
     */
    public static void openWebViewActivity(Context context, String url, String from) {
        if (!UtilsBase.isNetworkAvailable(context)) {
            UtilsBase.showToast(context, 1);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("type", from);
            context.startActivity(intent);
        }
    }

    public static void openLogoutWebViewActivity(Context context) {
        Intent intent = new Intent(context, LogoutWebViewActivity.class);
        context.startActivity(intent);
    }
}
