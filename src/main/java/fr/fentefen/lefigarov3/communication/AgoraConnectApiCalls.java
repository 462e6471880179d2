package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.agora.helper.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth token endpoint of the account server. Each grant is one form POST.
 */
public interface AgoraConnectApiCalls {

    /**
     * Application token (client credentials), used to create an account for a purchase.
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=client_credentials")
    Call<TokenResponse> getCreateAccountToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret
    );

    @FormUrlEncoded
    @POST("oauth/token")
    Call<TokenResponse> getLoginTokenFromCode(
            @Field("code") String code,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("grant_type") String grantType,
            @Field("redirect_uri") String redirectUri
    );

    @FormUrlEncoded
    @POST("oauth/token?grant_type=refresh_token")
    Call<TokenResponse> refreshToken(
            @Field("refresh_token") String refreshToken,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret
    );

}
