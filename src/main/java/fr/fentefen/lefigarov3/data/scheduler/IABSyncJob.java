/*
 * Syncs subscription state from the Play Billing client into static fields and shared preferences,
 * then reschedules itself daily. The job first starts an async price query that refills the SKU
 * caches. It then takes the first valid active purchase from a synchronous query. A new token with
 * a premium level above 1 is saved and triggers AgoraSubscriptionWorker. If the premium flag,
 * level or auto-renew state changed, it updates the statics, notifies the section URI, saves and
 * broadcasts the status and refreshes stats. After that it always re-subscribes pushes and
 * acknowledges the purchase if needed.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import fr.fentefen.lefigarov3.Commons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.LeFenbelixApplication;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.helper.PremiumSubscription;
import fr.fentefen.lefigarov3.data.model.helper.SubscriptionInfo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.workers.AgoraSubscriptionWorker;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class IABSyncJob extends Job {

    public final static String TAG = "IABSyncJob";

    /**
     * Sets the next run between 23 and 25 hours from now. setUpdateCurrent replaces any pending
     * run.
     */
    public static void reScheduleJob() {


        new JobRequest.Builder(TAG)
                .setExecutionWindow(TimeUnit.HOURS.toMillis(23), TimeUnit.HOURS.toMillis(25))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }


    public static void scheduleJob() {

        new JobRequest.Builder(TAG)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {

        makeJob(getContext());
        reScheduleJob();
        return Result.SUCCESS;
    }

    public static void makeJob(Context context) {

        // Without a billing client, or when purchases can't be made, nothing happens at all,
        // including the push subscription.
        if (LeFenbelixApplication.billingClient != null && LeFenbelixApplication.sCanMakePurchase) {
            try {
                // Every PremiumSubscription id is queried in a single SUBS request.
                List<String> skuDetailsList = new ArrayList<>();
                PremiumSubscription[] premiumSubscriptions = PremiumSubscription.values();
                for (PremiumSubscription premiumSubscription : premiumSubscriptions) {
                    skuDetailsList.add(premiumSubscription.getSubscriptionId());
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuDetailsList).setType(BillingClient.SkuType.SUBS);


                // The price query is asynchronous. Its callback may run after the rest of makeJob,
                // and the purchase check below does not wait for it.
                LeFenbelixApplication.billingClient.querySkuDetailsAsync(
                        params.build(),
                        (billingResult, skuDetailsList1) -> {
                            // A null list leaves both caches as they were. A non-null list, even
                            // an empty one, clears them first, so SKUs no longer returned drop
                            // out.
                            if (skuDetailsList1 != null) {

                                CommonsBase.sSubscriptionInfo.clear();
                                Commons.sSkuDetails.clear();

                                for (SkuDetails skuDetails : skuDetailsList1) {
                                    if (skuDetails != null) {
                                        // sSubscriptionInfo takes only SKUs known to
                                        // PremiumSubscription, while sSkuDetails keeps every SKU
                                        // returned.
                                        PremiumSubscription premiumSubscription = PremiumSubscription.Companion.getPremiumSubscription(skuDetails.getSku());
                                        if (premiumSubscription != null) {
                                            // Micros are divided by one million as a float, so
                                            // 4990000 becomes 4.99, formatted to two decimals in
                                            // the default locale.
                                            CommonsBase.sSubscriptionInfo.put(skuDetails.getSku(), new SubscriptionInfo(premiumSubscription.getFbName(), skuDetails.getPriceCurrencyCode(), String.format("%.2f", skuDetails.getPriceAmountMicros() / 1000000f), skuDetails.getPriceAmountMicros()));
                                        }
                                        Commons.sSkuDetails.put(skuDetails.getSku(), skuDetails);
                                    }
                                }
                                }
                        }
                );

                Purchase.PurchasesResult purchasesResult = LeFenbelixApplication.billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                // These defaults describe a non-premium state and stay in place when no purchase
                // qualifies.
                boolean isPremium = false;
                String currentToken = "";
                String currentProductId = "";
                boolean isAutoRenew = false;
                long premiumSubscriptionStartDate = 0;
                int newPremiumLevel = 0;
                Purchase purchaseToAck = null;
                if (purchasesResult.getPurchasesList() != null) {
                    // The first purchase with a token and a non-null first SKU wins. Later
                    // purchases, and any extra SKUs of that purchase, are ignored.
                    for (Purchase it : purchasesResult.getPurchasesList()) {
                        if (it != null && it.getPurchaseToken() != null && it.getSkus() != null && it.getSkus().size() > 0 && it.getSkus().get(0) != null) {
                            currentToken = it.getPurchaseToken();
                            isAutoRenew = it.isAutoRenewing();
                            currentProductId = it.getSkus().get(0);
                            premiumSubscriptionStartDate = it.getPurchaseTime();
                            newPremiumLevel = UtilsBase.getPremiumLevelBySubscriptionId(currentProductId);
                            purchaseToAck = it;
                            isPremium = true;
                            break;
                        }
                    }
                }

                SharedPreferences sp = context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);

                String prevToken = sp.getString("com.lefigaro.recipe.settings.subscription_token", "");
                String prevSubscriptionId = sp.getString("com.lefigaro.recipe.settings.subscription_id", "");

                // Nothing is stored unless the level is above 1. A level-1 or absent subscription
                // therefore leaves the saved token untouched, and an unchanged token and id don't
                // reschedule the worker.
                if ((!prevToken.equals(currentToken) || !prevSubscriptionId.equals(currentProductId)) && newPremiumLevel > 1) {
                    sp.edit()
                            .putString("com.lefigaro.recipe.settings.subscription_token", currentToken)
                            .putString("com.lefigaro.recipe.settings.subscription_id", currentProductId)
                            .putBoolean("com.lefigaro.recipe.settings.subscription_token_used", false)
                            .commit();

                    AgoraSubscriptionWorker.Companion.scheduleWork();
                }

                // The XOR is true only when the new and stored premium flags differ.
                boolean isSubsDiffer = isPremium ^ CommonsBase.sIsPremiumSubscription;
                boolean isPremLevelDiffer = newPremiumLevel != CommonsBase.sPremiumLevelFromSubscription;
                boolean isSubsAutoRenewDiffer = isAutoRenew != CommonsBase.sIsPremiumSubscriptionAutoRenew;

                // Start date and product id are refreshed only inside this block, so a change to
                // them alone leaves the old values in the statics.
                if (isSubsDiffer || isPremLevelDiffer || isSubsAutoRenewDiffer) {
                    CommonsBase.sIsPremiumSubscription = isPremium;
                    CommonsBase.sIsPremiumSubscriptionAutoRenew = isAutoRenew;
                    CommonsBase.sPremiumLevelFromSubscription = newPremiumLevel;
                    CommonsBase.sPremiumSubscriptionStartDate = premiumSubscriptionStartDate;
                    CommonsBase.sPremiumSubscriptionId = currentProductId;
                    // Observers of the section URI are told to reload.
                    context.getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), null);

                    UtilsBase.saveSubscriptionStatus(context);
                    BaseDownloadService.sendPremiumRequestResult(context);

                    StatsManager.setGlobalProperties(context);
                }
                // Runs on every pass, whether or not the status changed.
                OtherDownloadService.subscribeToAllPushes(context, false);
                // The result callback is empty. A purchase that stays unacknowledged is tried
                // again on the next run.
                if (purchaseToAck != null && !purchaseToAck.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToAck.getPurchaseToken())
                            .build();

                    LeFenbelixApplication.billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    });
                }
            } catch (Exception e) {
                // An exception skips the remaining steps, but onRunJob still reschedules, because
                // the exception is caught here.
                Utils.handleException(e);
            }
        }
    }
}
