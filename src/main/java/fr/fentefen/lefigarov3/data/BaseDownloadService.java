package fr.fentefen.lefigarov3.data;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.Utils;

/**
 * Helpers shared by the download services: push topics, the advertising id and the premium
 * broadcast.
 */
public class BaseDownloadService {

    private BaseDownloadService() {
    }

    /**
     * Reads the advertising id off the main thread into CommonsBase.sIdfa. It stays null when the
     * user limited ad tracking or Play services cannot answer.
     */
    public static void getIdfa(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                if (info != null && !info.isLimitAdTrackingEnabled()) {
                    CommonsBase.sIdfa = info.getId();
                }
            } catch (Exception e) {
                Utils.handleException(e);
            }
        }).start();
    }

    /**
     * Tells the screens listening for "fenbelix.action.PREMIUM" that the premium state changed.
     */
    public static void sendPremiumRequestResult(Context context) {
        Intent intent = new Intent();
        intent.setAction("fenbelix.action.PREMIUM");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void subscribePush(Context context, String topic, boolean subscribe) {
        try {
            String fullTopic = CommonsBase.TOPICS_PREFIX + topic;
            if (subscribe) {
                FirebaseMessaging.getInstance().subscribeToTopic(fullTopic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(fullTopic);
            }
        } catch (Exception e) {
            Utils.handleException(e);
        }
    }
}
