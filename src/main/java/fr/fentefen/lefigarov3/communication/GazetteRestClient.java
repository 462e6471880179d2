/*
 * Creates a GazetteApiCalls proxy once at class load, pointed at CommonsBase.GRAPHQL_SERVER with
 * Gson conversion and a client built from the AUTH string. getGazette returns that same instance
 * to every caller.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GazetteRestClient {

    private static final String AUTH = "YOUR_USERNAME:YOUR_PASSWORD";

    private static GazetteApiCalls REST_GAZETTE_CLIENT;

    static {
        // The static block runs before any static method can execute, so getGazette never sees the
        // field unset.
        setupGazetteRestClient();
    }

    private static void setupGazetteRestClient() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonsBase.GRAPHQL_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, AUTH)
                )
                .build();

        REST_GAZETTE_CLIENT = retrofit.create(GazetteApiCalls.class);

    }

    public static GazetteApiCalls getGazette() {
        return REST_GAZETTE_CLIENT;
    }

}
