package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.FenbelixVideo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Brightcove Playback API: one video of an account, read with the account's policy key.
 */
public interface BrightcoveApiCalls {

    @GET("accounts/{account_id}/videos/{video_id}")
    Call<FenbelixVideo> getVideo(
            @Header("BCOV-Policy") String policyKey,
            @Path("video_id") String videoId,
            @Path("account_id") String accountId
    );

}
