/*
 * Builds one shared Retrofit proxy for FenbelixApiCalls at class load and hands it out through
 * getGazette. Its base URL comes from the ROOT_GAZETTE system property, falling back to a built-in
 * default, and its client is set up without credentials.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FenbelixRestClient {

    /**
     * Read once at class load, so changing the system property afterwards has no effect on the
     * client.
     */
    private static final String ROOT_GAZETTE = System.getProperty("ROOT_GAZETTE", "http://cdn.example/h/assets-mobile/cuisine/");
    private static FenbelixApiCalls REST_GAZETTE_CLIENT;

    static {
        setupGazetteRestClient();
    }

    private static void setupGazetteRestClient() {

        // Given to callbackExecutor below, so callbacks of enqueued calls run one at a time on
        // this single background thread instead of on Retrofit's default callback executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_GAZETTE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .callbackExecutor(executor)
                .build();

        REST_GAZETTE_CLIENT = retrofit.create(FenbelixApiCalls.class);

    }

    private FenbelixRestClient() {

    }

    public static FenbelixApiCalls getGazette() {
        return REST_GAZETTE_CLIENT;
    }

}
