package fr.fentefen.lefigarov3.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenmelio.appconsent.core.AppConsent;
import com.fenmelio.appconsent.core.AppConsentCoreCommon;
import com.fenmelio.appconsent.core.model.Consentable;
import com.fenmelio.appconsent.core.model.Notice;
import com.fenmelio.appconsent.core.model.RemoteTheme;
import com.fenmelio.appconsent.core.model.Vendor;

import java.lang.ref.WeakReference;

import fr.fentefen.lefigarov3.BuildConfig;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The app's consent (CommonsBase.sAppConsent): the consent core plus its notice, an AlertDialog
 * over the resumed activity listing the purposes and vendors, with "accept all" and "refuse all".
 * A saved choice is copied into CommonsBase for the ad code.
 */
public class FenbelixAppConsent extends AppConsentCoreCommon implements AppConsent {

    private static final String TAG = "FenbelixAppConsent";

    private final Application mApplication;
    private final CoroutineScope mScope = CoroutineScopeKt.MainScope();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    private AlertDialog mDialog;
    // The force argument of a notice waiting for an activity, null when none waits.
    private Boolean mPendingForce;

    public FenbelixAppConsent(Application application) {
        super(application, BuildConfig.APPLICATION_ID, true, true, false);
        mApplication = application;
        application.registerActivityLifecycleCallbacks(new CurrentActivityCallbacks());
    }

    /**
     * Once the core is ready, a notice changed on the server or a missing choice shows the notice.
     */
    @Override
    protected void onAppConsentCommonReady() {
        checkForUpdate(needed -> {
            if (needed) {
                presentNotice(false);
            }
            return Unit.INSTANCE;
        }, this::logError);
    }

    @Override
    public boolean presentNotice(boolean force) {
        if (!force && !needUserConsents()) {
            return false;
        }
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        }
        Activity activity = mCurrentActivity.get();
        if (activity == null || activity.isFinishing()) {
            mPendingForce = force;
            return true;
        }
        mPendingForce = null;
        getRemoteTheme(theme -> {
            getNotice(notice -> {
                showNotice(theme, notice, force);
                return Unit.INSTANCE;
            }, this::logError);
            return Unit.INSTANCE;
        }, this::logError);
        return true;
    }

    private void showNotice(RemoteTheme theme, Notice notice, boolean force) {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // The activity may have gone while the notice was fetched: shown on the next one then.
        Activity activity = mCurrentActivity.get();
        if (activity == null || activity.isFinishing()) {
            mPendingForce = force;
            return;
        }
        StringBuilder message = new StringBuilder(theme.getDescription()).append('\n');
        for (Consentable consentable : notice.getConsentables()) {
            message.append("\n• ").append(consentable.getName());
        }
        if (notice.getVendorList() != null) {
            message.append('\n');
            for (Vendor vendor : notice.getVendorList().getVendors()) {
                message.append('\n').append(vendor.getName());
            }
        }
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(theme.getTitle())
                .setMessage(message)
                .setCancelable(force)
                .setPositiveButton(theme.getButtonAcceptAll(), (dialog, which) -> save(acceptAll(false)))
                .setNegativeButton(theme.getButtonRefuseAll(), (dialog, which) -> save(refuseAll(false, false)))
                .create();
        mDialog.setOwnerActivity(activity);
        mDialog.show();
    }

    /**
     * Collects the choice (stored once per emitted state), then sends it to the consent server.
     */
    private void save(Flow<Boolean> choice) {
        FlowKt.launchIn(FlowKt.onEach(choice, (stored, continuation) -> {
            saveConsents(saved -> {
                updateConsentInfo();
                return Unit.INSTANCE;
            }, e -> {
                // The choice is stored on the device and will be synced.
                logError(e);
                updateConsentInfo();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }), mScope);
    }

    private void updateConsentInfo() {
        CommonsBase.sConsentString = getConsentString();
        CommonsBase.sPurposeConsent = getPurposeConsents();
        if (mApplication instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) mApplication).consentInfoChanged();
        }
    }

    private Unit logError(Throwable e) {
        Log.w(TAG, "Consent notice", e);
        return Unit.INSTANCE;
    }

    /**
     * Tracks the resumed activity for the notice; a notice whose activity goes away is shown again
     * on the next one if the choice is still needed.
     */
    private final class CurrentActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            mCurrentActivity = new WeakReference<>(activity);
            Boolean force = mPendingForce;
            mPendingForce = null;
            if (force != null) {
                presentNotice(force);
            }
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            if (mDialog != null && mDialog.isShowing() && mDialog.getOwnerActivity() == activity) {
                mDialog.dismiss();
                mDialog = null;
                Activity current = mCurrentActivity.get();
                if (current != null && current != activity) {
                    // the next activity is already resumed: the notice moves onto it
                    presentNotice(false);
                } else {
                    mPendingForce = false;
                }
            }
            if (mCurrentActivity.get() == activity) {
                mCurrentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }
    }
}
