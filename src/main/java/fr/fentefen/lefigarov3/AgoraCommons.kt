/*
 * Holds per-application lookup tables keyed by Android package name: OAuth client credentials,
 * redirect URIs, client names and display names. Getters each pick one entry from these tables,
 * and a mapper turns numeric place codes into location labels. Every getter reads the same fixed
 * key with the same fallback key, so the tables must stay keyed alike. clientId and secretId also
 * read CommonsBase.IS_PREPROD on every access, so changing that flag changes later results without
 * any reset.
 */
package fr.fentefen.lefigarov3

import kotlin.collections.hashMapOf

object AgoraCommons {

    // Per application: { production { client id, secret }, preprod { client id, secret } }
    val IDS = hashMapOf(
        "fr.fentefen.lefigarov3" to arrayOf(
            arrayOf(
                "<FENBELIX_CLIENT_ID>",
                "<FENBELIX_CLIENT_SECRET>"
            ),
            arrayOf(
                "<FENBELIX_CLIENT_ID>",
                "<FENBELIX_CLIENT_SECRET>"
            )
        ),
        "com.fenbelix.tvmag.fr" to arrayOf(
            arrayOf(
                "<TVMAG_CLIENT_ID>",
                "<TVMAG_CLIENT_SECRET>"
            ),
            arrayOf(
                "<TVMAG_CLIENT_ID>",
                "<TVMAG_CLIENT_SECRET>"
            )
        ),
        "com.lefigaro.madamefigaro" to arrayOf(
            arrayOf(
                "<MADAME_CLIENT_ID>",
                "<MADAME_CLIENT_SECRET>"
            ),
            arrayOf(
                "<MADAME_CLIENT_ID>",
                "<MADAME_CLIENT_SECRET>"
            )
        ),
        "com.sport24.android" to arrayOf(
            arrayOf(
                "<SPORT24_CLIENT_ID>",
                "<SPORT24_CLIENT_SECRET>"
            ),
            arrayOf(
                "<SPORT24_CLIENT_ID>",
                "<SPORT24_CLIENT_SECRET>"
            )
        ),
        "com.fenbelix.figarogolf" to arrayOf(
            arrayOf(
                "<GOLF_CLIENT_ID>",
                "<GOLF_CLIENT_SECRET>"
            ),
            arrayOf(
                "<GOLF_PREPROD_CLIENT_ID>",
                "<GOLF_PREPROD_CLIENT_SECRET>"
            )
        ),
        "com.lefigaro.recipe" to arrayOf(
            arrayOf(
                "<CUISINE_CLIENT_ID>",
                "<CUISINE_CLIENT_SECRET>"
            ),
            arrayOf(
                "<CUISINE_CLIENT_ID>",
                "<CUISINE_CLIENT_SECRET>"
            )
        )
    )

    /**
     * Custom-scheme redirect URIs, one per package key; each ends in oauth/ and redirectUri
     * returns it whole.
     */
    val REDIRECT_URIS = hashMapOf(
        "fr.fentefen.lefigarov3" to "lefigarofr://oauth/",
        "com.fenbelix.tvmag.fr" to "tvmagfr://oauth/",
        "com.lefigaro.madamefigaro" to "madamefigaro://oauth/",
        "com.sport24.android" to "sport24://oauth/",
        "com.fenbelix.figarogolf" to "figarogolf://oauth/",
        "com.lefigaro.recipe" to "figarocuisine://oauth/"
    )

    /**
     * Client names per package key, read by client; all four tables here hold the same six keys,
     * which the getters rely on when they look up one key in each.
     */
    val CLIENTS = hashMapOf(
        "fr.fentefen.lefigarov3" to "nemo_android",
        "com.fenbelix.tvmag.fr" to "tvmag_android",
        "com.lefigaro.madamefigaro" to "madame_android",
        "com.sport24.android" to "sport24_android",
        "com.fenbelix.figarogolf" to "golf_android",
        "com.lefigaro.recipe" to "fenbelix_cuisine_android"
    )

    val APP_NAMES = hashMapOf(
        "fr.fentefen.lefigarov3" to "Fenbelix",
        "com.fenbelix.tvmag.fr" to "TVMag",
        "com.lefigaro.madamefigaro" to "Madame",
        "com.sport24.android" to "Sport24",
        "com.fenbelix.figarogolf" to "Golf",
        "com.lefigaro.recipe" to "Cuisine"
    )

    /**
     * Looks up the "com.lefigaro.recipe" entry first and falls back to "fr.fentefen.lefigarov3".
     * The !! throws NullPointerException only if both keys are absent. client, clientId, secretId
     * and appName follow the same pattern.
     */
    val redirectUri get(): String {
        return REDIRECT_URIS["com.lefigaro.recipe"] ?: REDIRECT_URIS["fr.fentefen.lefigarov3"]!!
    }

    val client get(): String {
        return CLIENTS["com.lefigaro.recipe"] ?: CLIENTS["fr.fentefen.lefigarov3"]!!
    }

    /**
     * Picks the row by environment, then column 0 for the id: with IS_PREPROD false the value is
     * IDS[key][0][0], and with it true it is IDS[key][1][0]. Nothing is cached, since the getter
     * runs on each read.
     */
    val clientId get(): String {
        val myGlobalIds = IDS["com.lefigaro.recipe"] ?: IDS["fr.fentefen.lefigarov3"]!!
        return if (CommonsBase.IS_PREPROD) myGlobalIds[1][0] else myGlobalIds[0][0]
    }

    /**
     * Makes the same row choice as clientId but takes column 1, so for a given flag value the id
     * and the secret come from one row.
     */
    val secretId get(): String {
        val myGlobalIds = IDS["com.lefigaro.recipe"] ?: IDS["fr.fentefen.lefigarov3"]!!
        return if (CommonsBase.IS_PREPROD) myGlobalIds[1][1] else myGlobalIds[0][1]
    }

    val appName get(): String {
        return APP_NAMES["com.lefigaro.recipe"] ?: APP_NAMES["fr.fentefen.lefigarov3"]!!
    }

    /**
     * Maps a place code to a label by exact match. Codes 2, 3 and 4, zero, negatives and anything
     * above 12 fall to Other: getLocation(9) gives Header and getLocation(3) gives Other.
     */
    fun getLocation(place: Int): String {
        return when (place) {
            1 -> "paywall"
            5 -> "advertising_fallback"
            6 -> "mainMenu"
            7 -> "games"
            8 -> "deeplink"
            9 -> "Header"
            10 -> "hp_top_banner"
            11 -> "newsletter"
            12 -> "comment"
            else -> "Other"
        }
    }
}
