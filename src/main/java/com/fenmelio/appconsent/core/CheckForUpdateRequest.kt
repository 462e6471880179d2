/*
 * Asks mConsentRepository for an update check, using this instance's appKey.
 */
package com.fenmelio.appconsent.core

import ac.Api

import kotlinx.coroutines.flow.Flow

internal suspend fun AppConsentCommon.checkForUpdateFlow(): Flow<Api.HelloReply> =
        mConsentRepository.checkForUpdate(appKey)
