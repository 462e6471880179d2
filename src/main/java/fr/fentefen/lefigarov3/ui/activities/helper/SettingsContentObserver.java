/*
 * Content observer that resets the activity's requested orientation whenever its onChange fires,
 * using the tablet flag in CommonsBase and the system accelerometer-rotation setting.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import fr.fentefen.lefigarov3.CommonsBase;

/**
 * Follows the system auto-rotate setting: phones stay in portrait, tablets rotate only while
 * auto-rotate is on. Registered by UtilsBase.defineOrientationAndSetListener.
 */
public class SettingsContentObserver extends ContentObserver {
    private final Activity mActivity;

    public SettingsContentObserver(Activity activity) {
        // Callbacks are posted to the main looper, so onChange runs on the UI thread, where
        // setRequestedOrientation is called.
        super(new Handler(Looper.getMainLooper()));
        mActivity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!CommonsBase.sIsTabletVersion) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            // LOCKED holds whatever rotation the screen has at that moment; it does not force
            // portrait the way the phone branch does.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }
}
