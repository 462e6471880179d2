package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.data.model.tags.TagFamily;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Static mobile assets of the flavour, relative to FenbelixRestClient.ROOT_GAZETTE.
 */
public interface FenbelixApiCalls {

    @GET("hot_tags.json")
    Call<List<TagFamily>> getTags();

}
