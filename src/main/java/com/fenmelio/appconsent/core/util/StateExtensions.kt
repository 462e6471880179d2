/*
 * Small readers over State: the notice's consentables (empty without a notice), and whether any
 * geolocation consentable is allowed.
 */
package com.fenmelio.appconsent.core.util

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.reducer.State

fun State.getConsentables(): List<Consentable> = notice?.consentables.orEmpty()

/**
 * True when a geolocation consentable is allowed.
 */
fun State.geolocationSet(): Boolean =
    getConsentables().any { it.isGeolocation && it.status == ConsentStatus.ALLOWED }
