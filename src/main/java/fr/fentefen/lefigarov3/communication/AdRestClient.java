package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Ad campaign client on the middleware server, under the flavour's project, for example
 * "cuisine/".
 */
public class AdRestClient {

    /**
     * Serves both campaign kinds: test campaigns and splash screen campaigns.
     */
    public static AdApiCalls REST_AD_TEST_CAMPAIGN;

    static {
        setupAdRestClient();
    }

    private static void setupAdRestClient() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonsBase.MIDDLEWARE_SERVER + CommonsBase.CONFIGURATION_PREFIX
                        + CommonsBase.CONFIGURATION_PROJECT + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build();

        REST_AD_TEST_CAMPAIGN = retrofit.create(AdApiCalls.class);

    }

    private AdRestClient() {

    }

}
