/*
 * Keeps one Retrofit implementation of PleiadsApiCalls for the process. It is built in the static
 * initializer with Gson conversion and the client from UtilsBase.setupClient, and get hands out
 * that shared instance.
 */
package fr.fenbelix.pleiads.communication;

import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PleiadsRestClient {

    /**
     * The "pleiads.server" system property points the client at another server.
     */
    private static final String PLEIADS_SERVER = System.getProperty("pleiads.server", "https://pleiads.example/api/");

    private static PleiadsApiCalls REST_PLEIADS;

    static {
        // Runs when the class is first used, so the field is set before get can return it.
        setupPleiadsRestClient();
    }

    private static void setupPleiadsRestClient() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PLEIADS_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build();

        REST_PLEIADS = retrofit.create(PleiadsApiCalls.class);

    }

    /**
     * Private, since access is only static.
     */
    private PleiadsRestClient() {

    }

    public static PleiadsApiCalls get() {
        return REST_PLEIADS;
    }

}
