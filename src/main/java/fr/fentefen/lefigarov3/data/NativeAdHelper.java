/*
 * Holds the latest AppNexus native ad response and binds it into a native-ad layout. onAdLoaded
 * stores the response and derives an optional in-app target from the JSON in its additional
 * description, and onAdFailed clears both. bindNativeView fills the title, description, image,
 * call-to-action and sponsor views. When a target exists, it also wires a click that opens an
 * in-app screen through the application and then notifies the listener. Call onAdLoaded before
 * bindNativeView; while no response is held, binding does nothing.
 */
package fr.fentefen.lefigarov3.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnexus.opensdk.NativeAdResponse;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.model.NativeInternalType;
import fr.fentefen.lefigarov3.data.model.helper.NativeAdDescription;
import fr.fentefen.lefigarov3.helpers.NativeAdListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class NativeAdHelper {

    /**
     * Null until onAdLoaded is called and again after onAdFailed.
     */
    private NativeAdResponse nativeAdResponse;

    /**
     * Non-null only when the response has a title and its description JSON parses to an object
     * whose isCorrect() is true.
     */
    private NativeInternalType nativeInternalType;

    private void handleInternalType() {
        NativeAdDescription nativeAdDescription = null;
        String additionalDescription = nativeAdResponse.getAdditionalDescription();
        // An empty description string or JSON that fails to parse leaves the description null,
        // which forces the internal type to null below.
        if (!TextUtils.isEmpty(additionalDescription)) {
            try {
                nativeAdDescription = CommonsLowerBase.sGson.fromJson(additionalDescription, NativeAdDescription.class);
            } catch (Exception e) {
                nativeAdDescription = null;
            }
        }
        if (nativeAdResponse == null || TextUtils.isEmpty(nativeAdResponse.getTitle()) || nativeAdDescription == null || !nativeAdDescription.isCorrect()) {
            nativeInternalType = null;
        } else {
            // The id, url and type come from the parsed JSON, while the title and image come from
            // the ad response itself.
            nativeInternalType = new NativeInternalType(
                    nativeAdDescription.getId(),
                    nativeAdDescription.getUrl(),
                    nativeAdResponse.getTitle(),
                    nativeAdResponse.getImageUrl(),
                    nativeAdDescription.getType()
            );
        }
    }

    public void bindNativeView(View view, NativeAdListener nativeAdListener) {
        if (view != null) {
            if (nativeAdResponse != null) {
                // An empty title leaves whatever text the view already holds.
                if (!TextUtils.isEmpty(nativeAdResponse.getTitle())) {
                    ((TextView) view.findViewById(R.id.native_ads_title)).setText(nativeAdResponse.getTitle());
                }
                if (!TextUtils.isEmpty(nativeAdResponse.getDescription())) {
                    view.findViewById(R.id.native_ads_description).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.native_ads_description)).setText(nativeAdResponse.getDescription());
                } else {
                    view.findViewById(R.id.native_ads_description).setVisibility(View.GONE);
                }
                // For example, an image sized 1200x2400 is hidden because its height exceeds 2000,
                // and an image of unknown size is always hidden.
                if (canUseImage()) {
                    view.findViewById(R.id.native_ads_image).setVisibility(View.VISIBLE);
                    UtilsBase.setImage((ImageView) view.findViewById(R.id.native_ads_image), nativeAdResponse.getImageUrl(), false);
                } else {
                    view.findViewById(R.id.native_ads_image).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(nativeAdResponse.getCallToAction())) {
                    view.findViewById(R.id.native_ads_button_layout).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.native_ads_button)).setText(nativeAdResponse.getCallToAction());
                } else {
                    view.findViewById(R.id.native_ads_button_layout).setVisibility(View.GONE);
                }
                // With a sponsor name the label formats block_sponsor around it; otherwise the
                // generic advertisement string is used.
                if (!TextUtils.isEmpty(nativeAdResponse.getSponsoredBy())) {
                    ((TextView) view.findViewById(R.id.native_ads_sponsor)).setText(view.getContext().getString(R.string.block_sponsor, nativeAdResponse.getSponsoredBy()));
                } else {
                    ((TextView) view.findViewById(R.id.native_ads_sponsor)).setText(R.string.block_advertisement);
                }

                // Clicks are wired only for a target with a non-empty id and an application
                // implementing the interface; otherwise the listener is cleared so a reused view
                // drops an earlier handler.
                if (nativeInternalType == null || TextUtils.isEmpty(nativeInternalType.getId()) || !(view.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface)) {
                    view.findViewById(R.id.native_ads_clickable).setClickable(false);
                    view.findViewById(R.id.native_ads_clickable).setOnClickListener(null);
                } else {
                    view.findViewById(R.id.native_ads_clickable).setClickable(true);
                    view.findViewById(R.id.native_ads_clickable).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is read at click time, so an onAdFailed after binding
                            // makes later clicks do nothing.
                            if (nativeInternalType != null) {
                                Map<String, Object> extras = new HashMap<>();
                                // A "pleiads" type opens screen 12 with its id; any other type
                                // opens screen 10 with the url and title.
                                if ("pleiads".equals(nativeInternalType.getType())) {
                                    extras.put("pleiads_id", nativeInternalType.getId());
                                    ((LeFenbelixApplicationInterface) v.getContext().getApplicationContext()).openActivity(v.getContext(), 12, extras);
                                } else {
                                    extras.put("gazette_url", nativeInternalType.getUrl());
                                    extras.put("gazette_title", nativeInternalType.getTitle());
                                    ((LeFenbelixApplicationInterface) v.getContext().getApplicationContext()).openActivity(v.getContext(), 10, extras);
                                }
                                // The listener is called after the screen is opened, so it must be
                                // non-null whenever a click can fire.
                                nativeAdListener.nativeAdClicked();
                            }
                        }
                    });
                }
            }
        }
    }

    public void onAdFailed() {
        nativeAdResponse = null;
        nativeInternalType = null;
    }
    public void onAdLoaded(NativeAdResponse nativeAdResponse) {
        this.nativeAdResponse = nativeAdResponse;
        handleInternalType();
    }

    private boolean canUseImage() {
        return nativeAdResponse != null && !TextUtils.isEmpty(nativeAdResponse.getImageUrl()) && nativeAdResponse.getImageSize() != null && nativeAdResponse.getImageSize().getHeight() <= 2000 && nativeAdResponse.getImageSize().getWidth() <= 2000;
    }

    public NativeInternalType getNativeInternalType() {
        return nativeInternalType;
    }
}
