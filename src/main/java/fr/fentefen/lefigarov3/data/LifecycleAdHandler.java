/*
 * Keeps the banners added by the ad loading code, in insertion order, and forwards the screen's
 * pause, resume and destroy calls to each of them. destroy empties the list, so later calls do
 * nothing until new banners are added. destroyAllBanners removes only the banners found under a
 * given container and leaves the rest in place.
 */
package fr.fentefen.lefigarov3.data;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The banners loaded for one screen. The screen forwards its lifecycle here so every banner is
 * paused, resumed and destroyed with it.
 */
public class LifecycleAdHandler {

    /**
     * Only the package-private add puts banners here.
     */
    private final List<AdManagerAdView> mAdViews = new ArrayList<>();

    void add(AdManagerAdView adView) {
        mAdViews.add(adView);
    }

    public void pause() {
        for (AdManagerAdView adView : mAdViews) {
            adView.pause();
        }
    }

    public void resume() {
        for (AdManagerAdView adView : mAdViews) {
            adView.resume();
        }
    }

    public void destroy() {
        for (AdManagerAdView adView : mAdViews) {
            adView.destroy();
        }
        // The list is cleared so destroyed banners are not paused or resumed again.
        mAdViews.clear();
    }

    /**
     * Destroys and detaches the banners placed inside the container; the others stay.
     */
    public void destroyAllBanners(ViewGroup container) {
        // The iterator's own remove is used, since removing from the list inside a for-each loop
        // throws ConcurrentModificationException.
        Iterator<AdManagerAdView> iterator = mAdViews.iterator();
        while (iterator.hasNext()) {
            AdManagerAdView adView = iterator.next();
            if (isInside(adView, container)) {
                adView.destroy();
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Walks up the parent chain starting from the view's parent. A detached banner has no parent,
     * so it is never inside any container.
     */
    private static boolean isInside(View view, ViewGroup container) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == container) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
