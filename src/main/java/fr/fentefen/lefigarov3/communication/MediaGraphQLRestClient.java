/*
 * Builds, once at class load, a MediaGraphQLApiCalls proxy against CommonsBase.GRAPHQL_SERVER with
 * Gson conversion and a client configured from AUTH. getRestGraphQL hands out the same instance to
 * every caller.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MediaGraphQLRestClient {

    private static final String AUTH = "YOUR_USERNAME:YOUR_PASSWORD";

    private static MediaGraphQLApiCalls REST_GRAPHQL;

    static {
        setupGraphQLRestClient();
    }

    private static void setupGraphQLRestClient() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonsBase.GRAPHQL_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, AUTH)
                )
                .build();

        // Retrofit.create turns the interface's annotations into HTTP calls, so the returned
        // object can be shared by all callers.
        REST_GRAPHQL = retrofit.create(MediaGraphQLApiCalls.class);

    }

    private MediaGraphQLRestClient() {

    }

    public static MediaGraphQLApiCalls getRestGraphQL() {
        return REST_GRAPHQL;
    }

}
