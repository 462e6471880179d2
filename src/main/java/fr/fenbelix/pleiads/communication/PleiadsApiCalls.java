package fr.fenbelix.pleiads.communication;

import fr.fenbelix.pleiads.data.model.Pleiads;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface PleiadsApiCalls {

    @GET("pleiads/{id}")
    Call<Pleiads> getPlaiadsById(@Path("id") String id);

    /**
     * The url is the full address of a Pleiads document.
     */
    @GET
    Call<Pleiads> getPlaiadsByUrl(@Url String url);

}
