package fr.fentefen.lefigarov3.communication;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The user's newsletter subscriptions on the user server.
 */
public interface AgoraNewsletterApiCalls {

    @GET("users/me/newsletters")
    Call<List<UserNewsletter>> getUserNewsletters(
            @Header("Authorization") String authorization
    );

    /**
     * @param update body built by NewsletterUpdate
     */
    @POST("users/me/newsletters")
    Call<Object> subscribeToNewsletter(
            @Header("Authorization") String authorization,
            @Body RequestBody update
    );

    /**
     * One newsletter of the user and whether it is switched on.
     */
    class UserNewsletter {
        public Newsletter newsletter;
        public boolean enabled;
    }

    class Newsletter {
        public String id;
    }

}
