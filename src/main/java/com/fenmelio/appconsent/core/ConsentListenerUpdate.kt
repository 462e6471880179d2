package com.fenmelio.appconsent.core

import kotlinx.coroutines.CoroutineScope

/**
 * Tells the listeners that a new consent state was saved.
 */
internal suspend fun CoroutineScope.mConsentListenerUpdate(geolocationSet: Boolean, owner: AppConsentCommon) =
    ConsentGivenNotifier(geolocationSet, owner)(this)
