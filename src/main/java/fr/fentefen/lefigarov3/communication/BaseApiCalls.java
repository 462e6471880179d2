package fr.fentefen.lefigarov3.communication;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Device registration on the push server, so it can target this device's FCM token.
 */
public interface BaseApiCalls {

    @FormUrlEncoded
    @POST("register")
    Call<Object> registerToken(
            @Field("env") String env,
            @Field("project") String project,
            @Field("version") String version,
            @Field("device_id") String deviceId,
            @Field("token") String token
    );

}
