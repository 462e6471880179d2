/*
 * Builds one configuration client when the class loads and returns it from getConfiguration. The
 * field is private, so callers cannot replace it. The base URL joins four CommonsBase values,
 * which are read only once.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Configuration client on the middleware server, under
 * <prefix><project>/<version>/, for example "cuisine/v1/" in production.
 */
public class ArticleRestClient {

    private static ArticleApiCalls REST_CONFIGURATION;

    static {
        setupArticleRestClient();
    }

    private static void setupArticleRestClient() {

        // For example, server S and prefix P with the default project and version give S + P +
        // "cuisine/v1/", so the configuration call fetches S + P +
        // "cuisine/v1/configuration.json".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonsBase.MIDDLEWARE_SERVER + CommonsBase.CONFIGURATION_PREFIX
                        + CommonsBase.CONFIGURATION_PROJECT + "/" + CommonsBase.CONFIGURATION_VERSION + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build();

        REST_CONFIGURATION = retrofit.create(ArticleApiCalls.class);

    }

    private ArticleRestClient() {

    }

    public static ArticleApiCalls getConfiguration() {
        return REST_CONFIGURATION;
    }

}
