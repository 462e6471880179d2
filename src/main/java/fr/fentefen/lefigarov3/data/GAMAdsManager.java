/*
 * Fills a native ad layout from a loaded Google Ad Manager native ad and registers each asset view
 * with the NativeAdView. Text assets go through bindText, which sets the text and hides the view
 * when the asset is empty. The image view gets the first image, when that image has a drawable,
 * and setNativeAd is called only after every asset view is registered.
 */
package fr.fentefen.lefigarov3.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import fr.fentefen.ads.R;

import java.util.List;

/**
 * Binds a Google Ad Manager native ad to the native_ads_* views of a NativeAdView.
 */
public final class GAMAdsManager {

    private GAMAdsManager() {
    }

    /**
     * Returns the view even when it is hidden, or null when the layout lacks the id, so the caller
     * registers whatever exists.
     */
    private static TextView bindText(NativeAdView nativeAdView, int id, String text) {
        TextView textView = nativeAdView.findViewById(id);
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return textView;
    }

    public static void fillNativeAd(NativeAd nativeAd, NativeAdView nativeAdView, ImageView.ScaleType scaleType) {
        // If either argument is null, the view is left untouched.
        if (nativeAd == null || nativeAdView == null) {
            return;
        }
        nativeAdView.setHeadlineView(bindText(nativeAdView, R.id.native_ads_title, nativeAd.getHeadline()));
        nativeAdView.setBodyView(bindText(nativeAdView, R.id.native_ads_description, nativeAd.getBody()));
        nativeAdView.setCallToActionView(bindText(nativeAdView, R.id.native_ads_button, nativeAd.getCallToAction()));
        nativeAdView.setAdvertiserView(bindText(nativeAdView, R.id.native_ads_sponsor, nativeAd.getAdvertiser()));

        ImageView imageView = nativeAdView.findViewById(R.id.native_ads_image);
        if (imageView != null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            // Only the first image is used; an image without a loaded drawable hides the view,
            // just as having no image does.
            if (images != null && !images.isEmpty() && images.get(0).getDrawable() != null) {
                imageView.setScaleType(scaleType);
                imageView.setImageDrawable(images.get(0).getDrawable());
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The view is registered even when it is hidden.
            nativeAdView.setImageView(imageView);
        }
        // This call comes after all the setXView calls, so the SDK sees the registered asset views
        // when it binds the ad.
        nativeAdView.setNativeAd(nativeAd);
    }
}
