package fr.fentefen.lefigarov3.data.communication;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Poll votes go through the GraphQL mutation endpoint, like GraphQLApiCalls.voteRecipe. The
 * advertising id lets the server count one vote per device; a null id is left out.
 */
public interface QCMApiCalls {

    @POST("mutations/graphql")
    Call<Object> qcmVote(
            @Body RequestBody body,
            @Query("idfa") String idfa
    );

}
