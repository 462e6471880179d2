/*
 * A static initialiser builds all four clients the first time the class is used, so every field is
 * set before any caller can read it. The server URLs are read at that moment only.
 */
package fr.fentefen.lefigarov3.communication;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clients of the account servers: connect (OAuth tokens), user (account and newsletters) and
 * prime (subscriptions). Built once per process from the CommonsBase servers.
 */
public class AgoraRestClient {

    public static AgoraConnectApiCalls REST_CONNECT;
    public static AgoraUserApiCalls REST_USER;
    public static AgoraPrimeApiCalls REST_PRIME;
    public static AgoraNewsletterApiCalls REST_NEWSLETTER;

    static {
        setupAgoraRestClient();
    }

    /**
     * Each call makes its own Retrofit with a separate client from UtilsBase.setupClient. Retrofit
     * rejects a base URL that does not end in a slash.
     */
    private static Retrofit build(String server) {
        return new Retrofit.Builder()
                .baseUrl(server)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        UtilsBase.setupClient(true, null)
                )
                .build();
    }

    private static void setupAgoraRestClient() {
        REST_CONNECT = build(CommonsBase.AGORA_CONNECT_SERVER).create(AgoraConnectApiCalls.class);
        Retrofit userRetrofit = build(CommonsBase.AGORA_USER_SERVER);
        REST_USER = userRetrofit.create(AgoraUserApiCalls.class);
        // Reuses the user-server Retrofit, so account and newsletter paths resolve against the
        // same base URL, e.g. "users/me" and "users/me/newsletters".
        REST_NEWSLETTER = userRetrofit.create(AgoraNewsletterApiCalls.class);
        REST_PRIME = build(CommonsBase.AGORA_PRIME_SERVER).create(AgoraPrimeApiCalls.class);
    }

    private AgoraRestClient() {

    }

}
