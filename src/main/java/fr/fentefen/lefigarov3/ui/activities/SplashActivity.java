/*
 * Shows a splash screen, then routes to the main or welcome screen. Some launch intents are
 * forwarded instead and the splash finishes: extras that FcmListenerService can turn into an
 * intent, or a data URI containing the category deep-link string. Otherwise onStart schedules
 * mCloseRunnable through mCloseHandler. Offline it fires after 2 seconds. Online it fires after 6
 * seconds, or earlier when the configuration-downloaded broadcast arrives, but never sooner than 2
 * seconds after onCreate. The move itself waits until the activity is resumed, using
 * mIsActivityRunning and mPendingMove.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.fcm.FcmListenerService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.utils.ActivityHelper;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    private BroadcastReceiver mServiceFeedbackReceiver;

    private Handler mCloseHandler;
    /**
     * Posted by the timers from onStart and by the broadcast receiver; onStop removes any pending
     * post.
     */
    private Runnable mCloseRunnable = () -> {
        moveToNextActivity();
    };

    private SettingsContentObserver mObserver;
    private boolean mIsActivityRunning = false;
    private boolean mPendingMove = false;

    private long mStartTime;

    /**
     * While the activity is paused the move is only recorded in mPendingMove, and onResume retries
     * it, so no screen is opened from the background.
     */
    private void moveToNextActivity()
    {
        if (mIsActivityRunning) {
            SharedPreferences preferences = getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
            // The flag is written before the welcome screen opens, so only a launch without the
            // flag goes there. Later launches open the main activity with no transition animation.
            if (preferences.getBoolean("com.lefigaro.recipe.settings.notifications.welcome_was_shown", false)) {
                ActivityHelper.openMainActivity(SplashActivity.this);
                overridePendingTransition(0, 0);
            } else {
                preferences.edit().putBoolean("com.lefigaro.recipe.settings.notifications.welcome_was_shown", true).apply();
                ActivityHelper.openWelcomeActivity(SplashActivity.this);
            }

            finish();
        } else {
            mPendingMove = true;
        }
    }

    private void showSnackMessage(String message){
        // message is parsed as HTML before display.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), Html.fromHtml(message), Snackbar.LENGTH_LONG);
        UtilsBase.formatSnackBar(snackbar.getView());
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Only the first creation parses the launch intent; a recreated activity skips it.
        if (savedInstanceState == null)
            onNewIntent(getIntent());

        if (getIntent() != null && getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();
            Map<String, String> extraMap = UtilsBase.convertBundleToMap(extras);
            // A non-null result means FcmListenerService built a destination from the extras. The
            // splash hands off to it and returns before any receiver or timer is set up.
            Intent intent = FcmListenerService.createPushIntent(this, extraMap);
            if (intent != null){
                startActivity(intent);
                finish();
                return;
            }
        }

        mServiceFeedbackReceiver = new BroadcastReceiver()  {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("fenbelix.action.broadcast_configuration_downloaded")) {
                    if (mCloseRunnable != null) {
                        // keep the splash on screen for at least 2 seconds
                        long tCurrentTime = System.currentTimeMillis();
                        // If the broadcast arrives 500 ms after mStartTime, the close is posted
                        // 1500 ms later. At 2000 ms or more, or with no handler, it runs at once.
                        if (mCloseHandler != null && tCurrentTime - mStartTime < 2000) {
                            mCloseHandler.postDelayed(mCloseRunnable, 2000 - (tCurrentTime - mStartTime));
                        } else {
                            runOnUiThread(mCloseRunnable);
                        }
                    }
                }
            }
        };

        UtilsBase.handleStatStartOfApp(this);

        // A resolved dynamic link is launched as a VIEW intent. The lookup is asynchronous and
        // independent of the close timer.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(data -> {
                    if (data != null && data.getLink() != null) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, data.getLink()));
                        } catch (Exception e) {
                            Utils.handleException(e);
                        }
                    }
                });

        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {

            Uri uri = intent.getData();
            if (uri != null) {
                Map<String, Object> extras = new HashMap<>();
                extras.put("intent_uri", intent.getData());
                StatsManager.handleStat(this, 1, extras);

                // Only URIs containing the category_deeplink string are forwarded. Other URIs are
                // recorded as a stat, and the splash continues normally.
                if (intent.getDataString() != null && intent.getDataString().contains(getString(R.string.category_deeplink))) {
                    Intent newIntent = new Intent(this, SingleSectionCategoryActivity.class);
                    newIntent.setAction(Intent.ACTION_VIEW);
                    newIntent.setData(intent.getData());
                    startActivity(newIntent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityRunning = true;
        // Completes a move requested while the activity was paused.
        if (mPendingMove) {
            mPendingMove = false;
            moveToNextActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
        // A new Handler on each start, bound to the main looper. onStop removes its callbacks and
        // clears it, so a stopped splash does not navigate.
        mCloseHandler = new Handler();
        // Offline, the receiver is not registered. The splash closes after 2 seconds, and the
        // message depends on whether categories were stored earlier.
        if (!UtilsBase.isNetworkAvailable(this)) {
            mCloseHandler.postDelayed(mCloseRunnable, 2000);
            if(ArticleDirectDatabase.isCategoriesDownloaded(this)){
                showSnackMessage(getString(R.string.splash_no_connection_refresh));
            } else {
                showSnackMessage(getString(R.string.splash_no_connection_download));
            }
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("fenbelix.action.broadcast_configuration_downloaded");
            LocalBroadcastManager.getInstance(this).registerReceiver(mServiceFeedbackReceiver, filter);
            // Upper bound when online: the splash closes after 6 seconds even if the broadcast
            // never arrives.
            mCloseHandler.postDelayed(mCloseRunnable, 6000);
        }
        StatsManager.handleStat(this, 13008, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilsBase.unRegisterListener(this, mObserver);
        if(mCloseHandler != null){
            mCloseHandler.removeCallbacks(mCloseRunnable);
            mCloseHandler = null;
        }
        if(mServiceFeedbackReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mServiceFeedbackReceiver);
        }
    }
}
