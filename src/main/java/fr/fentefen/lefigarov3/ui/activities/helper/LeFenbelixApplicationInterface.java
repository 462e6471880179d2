/*
 * The workers and activities that use it check the Application with instanceof before casting, so
 * with an application that lacks it, exception reporting, link styling and screen opening are
 * skipped.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Flavour hooks that shared code reaches through the Application.
 */
public interface LeFenbelixApplicationInterface {
    void initFcm();

    Spannable applyStyleForLinks(String text, boolean replaceLinefeedWithBreak);

    void bindElectionViewInArticle(ViewGroup electionView);

    void consentInfoChanged();

    void downloadAdSplash();

    void handleException(Exception e);

    boolean isTabletVersion(double minDimension);

    /**
     * GazetteActivity calls it with type 2 and a null extra map.
     */
    void openActivity(Context context, int type, Map<String, Object> extra);

    void setFirebaseUserProperties(FirebaseAnalytics firebaseAnalytics);

    void setupWidgetUpdate();

    void subscribeToAllPushes();
}
