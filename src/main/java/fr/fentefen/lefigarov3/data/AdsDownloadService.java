/*
 * Fetches Amazon bid info for one ad size in the background and caches it in
 * AdsCommons.sAmazonBannerAdsInfo. The static getAmazonAdsInfo(Context, int) packs a request type
 * and the size into an Intent and starts the service. onHandleIntent runs on the IntentService
 * worker thread, lowers its priority and dispatches on the type to the private
 * getAmazonAdsInfo(int). That method skips the request when the slot already holds valid info or
 * Amazon use is off, and otherwise fills the slot from the bid response.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.data.model.AmazonAdsInfo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class AdsDownloadService extends IntentService {

    private static final String TAG = AdsDownloadService.class.getSimpleName();

    /**
     * Request type read back in onHandleIntent; any other value, including a missing extra read as
     * 0, reaches the default branch and throws.
     */
    public static final int GET_AMAZON_ADS_INFO = 1;


    public AdsDownloadService() {
        super(TAG);
    }


    /**
     * Start downloading of ads info.
     */
    public static void getAmazonAdsInfo(Context context, int amazonSize) {
        Intent intent;
        // Any exception while building or starting the Intent is swallowed, so callers never see a
        // start failure.
        try {
            intent = new Intent(context, AdsDownloadService.class);
            intent.putExtra(Intent.EXTRA_TEXT, GET_AMAZON_ADS_INFO);
            intent.putExtra("amazon_size", amazonSize);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Lowers this worker thread's priority so the fetch competes less with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        switch (type) {
            case GET_AMAZON_ADS_INFO:
                // A missing size extra defaults to 0, which requests the interstitial slot.
                int amazonSize = intent.getIntExtra("amazon_size", 0);
                getAmazonAdsInfo(amazonSize);
                break;
            default:
                throw new UnsupportedOperationException("Download Service hasn't recognized: " + type);
        }
    }



    private void getAmazonAdsInfo (final int size) {
        // size indexes the cache array: 0 is interstitial, 1 is 320x50 and 2 is 300x250. Indices
        // at or past the array length are ignored.
        if (size >= AdsCommons.sAmazonBannerAdsInfo.length) return;
        AmazonAdsInfo tempAdInfo = AdsCommons.sAmazonBannerAdsInfo[size];
        // A cached entry that is valid means no new request; null or invalid entries are fetched
        // again.
        if (tempAdInfo != null && tempAdInfo.isValid() ) return;
        if (!StatsManager.sCanUseAmazon) return;
        // Exceptions from building or sending the request are swallowed, leaving the cached slot
        // unchanged.
        try {

            DTBAdRequest adLoader = new DTBAdRequest();

            switch (size) {
                case 0:
                    // UtilsBase.getProdIndex selects which entry of each slot-id array is used;
                    // the same index applies to all three sizes.
                    adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(AdsCommons.AMAZON_INTERSTITIAL_SLOT_ID[UtilsBase.getProdIndex()]));
                    break;
                case 1:
                    adLoader.setSizes(new DTBAdSize(320, 50, AdsCommons.AMAZON_SLOT_ID_SMALL[UtilsBase.getProdIndex()]));
                    break;
                case 2:
                    adLoader.setSizes(new DTBAdSize(300, 250, AdsCommons.AMAZON_SLOT_ID_BIG[UtilsBase.getProdIndex()]));
                    break;
            }

            // loadAd is asynchronous, so the cache is written later from this callback, not before
            // the method returns. The callback captures size to write back into the same slot.
            adLoader.loadAd(new DTBAdCallback() {

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    String bidsValuesString = adResponse.getDefaultPricePoints();
                    String bidId = adResponse.getBidId();
                    String domain = adResponse.getHost();
                    // Stores the info only when price points, bid id and host are all non-empty.
                    // Otherwise, and on failure, the slot keeps its old value, so a later request
                    // can retry.
                    if (!TextUtils.isEmpty(bidsValuesString) && !TextUtils.isEmpty(bidId) && !TextUtils.isEmpty(domain)) {
                        AdsCommons.sAmazonBannerAdsInfo[size]=(new AmazonAdsInfo(bidsValuesString, bidId, domain));
                    }
                }

                @Override
                public void onFailure(AdError adError) {
                }
            });

        } catch (Exception ex){

        }
    }



}
