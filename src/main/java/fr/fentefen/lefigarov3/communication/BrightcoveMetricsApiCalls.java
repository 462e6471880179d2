package fr.fentefen.lefigarov3.communication;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Brightcove Data Collection API: reports a video view played outside a Brightcove player.
 */
public interface BrightcoveMetricsApiCalls {

    @GET("v2/tracker?event=video_view&domain=videocloud")
    Call<Object> sendStatsBrightcove(
            @Query("video") String videoId,
            @Query("account") String accountId,
            @Query("device_type") String deviceType,
            @Query("time") long time
    );

}
