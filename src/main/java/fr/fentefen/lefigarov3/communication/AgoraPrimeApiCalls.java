package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.agora.helper.PlayValidationResponse;
import fr.fentefen.lefigarov3.data.model.agora.helper.UserMeResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Subscription server: Play purchases are checked and attached to accounts here. The bodies are
 * built by PurchaseData.
 */
public interface AgoraPrimeApiCalls {

    @POST("google/validation")
    Call<PlayValidationResponse> playValidation(
            @Header("Authorization") String authorization,
            @Body RequestBody purchase
    );

    @POST("google/subscription")
    Call<UserMeResponse> sendPurchaseToken(
            @Header("Authorization") String authorization,
            @Body RequestBody purchase
    );

}
