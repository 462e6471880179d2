package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.AdSplashCampaign;
import fr.fentefen.lefigarov3.data.model.helper.AdTestCampaignResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Ad campaigns of the flavour on the middleware server: the splash screen campaigns, and the test
 * campaigns opened by the ad test deeplink.
 */
public interface AdApiCalls {

    @GET("ad_test_campaign/{campaign_id}")
    Call<AdTestCampaignResponse> getAdTestCampaign(
            @Path("campaign_id") String campaignId
    );

    @GET("ad_splashscreen_campaigns")
    Call<List<AdSplashCampaign>> getAdSplashCampaigns();

}
