package fr.fentefen.lefigarov3.ui.activities.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Side pages are drawn slightly smaller than the page in the middle, without fading.
 */
public class SimpleZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(Math.max(-1f, Math.min(1f, position))) * (1 - MIN_SCALE));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }
}
