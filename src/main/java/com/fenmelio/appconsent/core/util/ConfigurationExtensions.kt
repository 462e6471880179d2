/*
 * Builds the remote theme from the configuration's texts map, looking up one fixed key per field.
 * A missing key gives an empty string.
 */
package com.fenmelio.appconsent.core.util

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration

fun Configuration.toRemoteTheme(): RemoteTheme = RemoteTheme(
    title = texts["title"].orEmpty(),
    description = texts["description"].orEmpty(),
    buttonAcceptAll = texts["button_accept_all"].orEmpty(),
    buttonRefuseAll = texts["button_refuse_all"].orEmpty(),
    vendorCookieMaxAge = texts["vendor_cookie_max_age"].orEmpty(),
    vendorNonCookieAccess = texts["vendor_non_cookie_access"].orEmpty()
)
