/*
 * Builds the push registration client once, when the class loads, and returns it from
 * getRegisterToken. Its base URL is the build constant BuildConfig.PUSH_SERVER, so no CommonsBase
 * value set at run time affects it.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.BuildConfig;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseRestClient {

    private static BaseApiCalls REST_REGISTER_TOKEN;

    static {
        setupBaseRestClient();
    }

    private static void setupBaseRestClient() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.PUSH_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build();

        REST_REGISTER_TOKEN = retrofit.create(BaseApiCalls.class);

    }

    private BaseRestClient() {

    }

    public static BaseApiCalls getRegisterToken() {
        return REST_REGISTER_TOKEN;
    }

}
