/*
 * Builds the conversation client once at class load and returns it from get(). For example,
 * getConvo(42) fetches "convo/42.json" under ROOT_CONVO.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConvoRestClient {

    /**
     * Taken from a system property when one is set, otherwise from the built-in default. It is
     * read once, at class initialisation.
     */
    private static final String ROOT_CONVO = System.getProperty("ROOT_GAZETTE", "http://cdn.example/h/assets-mobile/cuisine/");

    private static ConvoApiCalls REST_CONVO;

    static {
        setupConvoRestClient();
    }

    private static void setupConvoRestClient() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_CONVO)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build();

        REST_CONVO = retrofit.create(ConvoApiCalls.class);

    }

    private ConvoRestClient() {

    }

    public static ConvoApiCalls get() {
        return REST_CONVO;
    }

}
