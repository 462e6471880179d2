package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.sms.SmsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Conversation stories, published as static JSON beside the other mobile assets.
 */
public interface ConvoApiCalls {

    @GET("convo/{convo_id}.json")
    Call<SmsResponse> getConvo(
            @Path("convo_id") long convoId
    );

}
