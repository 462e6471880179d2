package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BrightcoveRestClient {

    /**
     * A JVM system property of the same name overrides each default base URL. It is read only
     * once, during class initialisation.
     */
    private static final String PLAYBACK_SERVER = System.getProperty("PLAYBACK_SERVER", "https://edge.api.brightcove.com/playback/v1/");
    private static final String METRICS_SERVER = System.getProperty("METRICS_SERVER", "https://metrics.brightcove.com/");

    private static BrightcoveApiCalls REST_BRIGHTCOVE;
    private static BrightcoveMetricsApiCalls REST_BRIGHTCOVE_METRICS;

    static {
        // Runs once per class load and sets both fields before either getter can be called.
        setupBrightcoveRestClient();
    }

    private static void setupBrightcoveRestClient() {

        // Video data and metrics go to different hosts, so each gets its own Retrofit and client.
        REST_BRIGHTCOVE = new Retrofit.Builder()
                .baseUrl(PLAYBACK_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build()
                .create(BrightcoveApiCalls.class);

        // Metrics calls resolve against METRICS_SERVER, so sendStatsBrightcove requests
        // "v2/tracker?event=video_view&domain=videocloud" plus the video, account, device type and
        // time query values.
        REST_BRIGHTCOVE_METRICS = new Retrofit.Builder()
                .baseUrl(METRICS_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build()
                .create(BrightcoveMetricsApiCalls.class);

    }

    private BrightcoveRestClient() {

    }

    public static BrightcoveApiCalls getBrightcove() {
        return REST_BRIGHTCOVE;
    }

    public static BrightcoveMetricsApiCalls getBrightcoveMetrics() {
        return REST_BRIGHTCOVE_METRICS;
    }

}
