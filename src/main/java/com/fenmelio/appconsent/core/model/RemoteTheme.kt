package com.fenmelio.appconsent.core.model

/**
 * Texts of the notice screen. vendorCookieMaxAge is a format taking a number of days.
 */
data class RemoteTheme(
    val title: String,
    val description: String,
    val buttonAcceptAll: String,
    val buttonRefuseAll: String,
    val vendorCookieMaxAge: String,
    val vendorNonCookieAccess: String
)
