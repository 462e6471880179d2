package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.agora.helper.UserMeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AgoraUserApiCalls {

    /**
     * @param authorization "Bearer " followed by the user's access token
     */
    @GET("users/me")
    Call<UserMeResponse> getAccountInfo(
            @Header("Authorization") String authorization
    );

}
