/*
 * Shows one native ad in a story page. Once the activity is created, it builds an Ad Manager
 * request with custom keywords, and, under a GazetteActivity, with the gazette URL as content URL,
 * then loads it through an AdLoader. The loaded ad is bound to the NativeAdView and kept in
 * nativeAd. That ad is destroyed when a newer ad replaces it or when the view is torn down.
 * Success and failure are both logged with the request's start time.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import fr.fentefen.gazette.R
import fr.fentefen.lefigarov3.data.GAMAdsManager
import fr.fentefen.lefigarov3.ui.activities.GazetteActivity
import fr.fentefen.lefigarov3.utils.AdsUtils

class StoryAdFragment : BaseFragment() {

    /**
     * The ad currently bound to the view; this fragment owns it and must destroy it.
     */
    private var nativeAd: NativeAd? = null
    private var nativeAdView: NativeAdView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_story_ad, container, false)
        nativeAdView = rootView.findViewById(R.id.native_ad)
        return rootView
    }

    override fun populateArguments(savedInstanceState: Bundle?) {

    }

    override fun restoreState(savedInstanceState: Bundle?) {

    }

    override fun saveState(outState: Bundle?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadAd()
    }

    override fun onDestroyView() {
        nativeAd?.destroy()
        super.onDestroyView()
    }

    private fun fillAd(nativeAd: NativeAd?) {
        // An ad arriving after the view or activity is gone can't be shown, so it is destroyed at
        // once rather than kept.
        if (nativeAd == null || view == null || activity == null) {
            nativeAd?.destroy()
            return
        }
        // Any previously shown ad is destroyed before the new one takes its place.
        this@StoryAdFragment.nativeAd?.destroy()
        this@StoryAdFragment.nativeAd = nativeAd
        val nativeAdView = requireView().findViewById<NativeAdView>(R.id.native_ad)
        GAMAdsManager.fillNativeAd(nativeAd, nativeAdView, ImageView.ScaleType.FIT_CENTER)
    }

    private fun loadAd() {
        // Taken before the request so both callbacks log against the same load start time.
        val currentTimeMillis = System.currentTimeMillis()
        var adUnit = AdsUtils.getNativeStoryAdsId()
        val builder = AdManagerAdRequest.Builder()
        AdsUtils.addCustomKeywords(builder, null)
        activity?.let {
            if (it is GazetteActivity) {
                builder.setContentUrl(it.getGazetteUrl())
            }
        }
        val adRequest = builder.build()
        val adLoader = AdLoader.Builder(context, adUnit)
            .forNativeAd { nativeAd ->
                // Show the ad.
                AdsUtils.addAdsDebugInfo("native - onAdLoad", null, null, nativeAd, adRequest, null, adUnit, currentTimeMillis, null)
                // True both when the activity is destroyed and when the fragment has no activity,
                // because a null isDestroyed is not equal to false.
                if (activity?.isDestroyed != false) {
                    // The activity has been destroyed so we need to destroy our ad object as well.
                    nativeAd.destroy()
                    return@forNativeAd
                } else {
                    fillAd(nativeAd)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError?) {
                    // Log the failure.
                    AdsUtils.addAdsDebugInfo("native - onAdFailedToLoad", null, null, null, adRequest, adError?.toString(), adUnit, currentTimeMillis, null)
                }
            })
            .build()
        adLoader.loadAd(adRequest)

    }

    companion object {

        fun newInstance() = StoryAdFragment()
    }
}
