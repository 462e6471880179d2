package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.graphql.helper.ConfigurationResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The flavour's configuration (sections, events, ranking types, policy keys). The project and
 * version are part of the base URL built by ArticleRestClient.
 */
public interface ArticleApiCalls {

    @GET("configuration.json")
    Call<ConfigurationResponse> getConfiguration();

}
