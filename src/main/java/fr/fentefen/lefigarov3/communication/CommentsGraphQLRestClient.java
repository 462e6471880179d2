/*
 * Builds one shared Retrofit proxy for CommentsGraphQLApiCalls when the class loads. The proxy
 * targets CommonsBase.GRAPHQL_SERVER, uses Gson conversion, and uses the HTTP client that
 * UtilsBase.setupClient returns for the AUTH string. Callers reach it only through getRestGraphQL.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommentsGraphQLRestClient {

    private static final String AUTH = "YOUR_USERNAME:YOUR_PASSWORD";

    private static CommentsGraphQLApiCalls REST_GRAPHQL;

    static {
        // Runs once at class initialisation, so REST_GRAPHQL is already set by the time
        // getRestGraphQL can be called.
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

        REST_GRAPHQL = retrofit.create(CommentsGraphQLApiCalls.class);

    }

    private CommentsGraphQLRestClient() {

    }

    public static CommentsGraphQLApiCalls getRestGraphQL() {
        return REST_GRAPHQL;
    }

}
