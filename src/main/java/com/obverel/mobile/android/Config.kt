/*
 * Gathers the SDK's shared constants: log tag, preference key, API addresses and timeouts, event
 * names and parameter keys, consent keys, a cache size limit and a hex digit table. The addresses
 * contain the literal CUSTOMER placeholder, which callers replace with the client id before use.
 */
package com.obverel.mobile.android

object Config {
    const val TAG = "SdkTracker"

    object PreferenceKeys {

        const val LOGIN_ID = "ope_loginId"
    }

    object Api {
        const val CUSTOMER = "CUSTOMER"

        /**
         * CUSTOMER appears in both the host and the path, and String.replace swaps every
         * occurrence, so client id abc yields host abc.eventcloud.example and path
         * /abc/v2/native/event.
         */
        const val ENDPOINT = "https://$CUSTOMER.eventcloud.example/$CUSTOMER/v2/native/event"

        const val PRIVACY_PAGE_URL = "https://tagger.eventcloud.example/$CUSTOMER/privacy-policy.html"

        const val CONN_TIMEOUT_SECONDS = 60L
        /**
         * Alias of CONN_TIMEOUT_SECONDS, so both names give 60 seconds.
         */
        const val CONNECTION_TIMEOUT_SECONDS = CONN_TIMEOUT_SECONDS

        const val REMOTE_CONFIG_URL = "https://$CUSTOMER.eventcloud.example/mobile-sdk/config.json"
    }

    object Event {
        object Name {
            const val PAGE_VIEW = "pageview"
            const val INIT_SDK = "initSdk"
        }

        object Params {
            const val OPE_USER_ID = "ope_user_id"
            const val OPE_APP_VERSION = "ope_app_version"
            const val OPE_ANDROID_APP_ID = "ope_android_app_id"
            const val OPE_USP_STRING = "ope_usp_string"
            const val GDPR_CONSENT = "gdpr_consent"
            const val GDPR = "gdpr"
            const val OPE_EVENT_TYPE = "ope_event_type"
            const val CUSTOM_VIEW_DETAILS = "custom_view_details"
            const val OPE_ITEM_URI = "ope_item_uri"
            const val OPE_ALT_USER_IDS = "ope_alt_user_ids"
            const val OPE_EVENT_TIME_MS = "ope_event_time_ms"
        }
    }

    object Consent {
        const val IABTCF_TC_STRING = "IABTCF_TCString"
        const val IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies"
        const val IABUSP_PRIVACY_STRING = "IABUSPrivacy_String"
    }

    object Cache {
        const val MAX_EVENT_SIZE = 200L
    }

    object Hex {
        /**
         * The digits are in value order, so the character at index n is the uppercase hex digit
         * for n, from 0 to 15.
         */
        const val HEX = "0123456789ABCDEF"
    }
}
