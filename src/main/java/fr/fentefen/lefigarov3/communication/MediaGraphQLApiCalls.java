package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.helpers.VideoFenbelixAssetsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Same persisted-query scheme as GraphQLApiCalls: a fixed id plus the variables.
 */
public interface MediaGraphQLApiCalls {

    @GET("graphql?id=FigaroCoreMobile_videoFigaroAssets_persistent_1a65935f94d8bb8968d84332ecec012542855262532dcc3436f73ec639669368")
    Call<VideoFenbelixAssetsResponse> getVideoFenbelixAssets(
            @Query("variables") String variables
    );

}
