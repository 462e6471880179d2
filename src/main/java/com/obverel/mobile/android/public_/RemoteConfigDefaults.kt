/*
 * Builds a RemoteConfig from optional values, each defaulting to null and passed straight to the
 * parent constructor.
 */
package com.obverel.mobile.android.public_

import com.obverel.mobile.android.internal.model.CustomIdentifiersHashingConfig
import com.obverel.mobile.android.internal.model.QueueDispatchConfig
import com.obverel.mobile.android.internal.model.RemoteConfig

/**
 * eventEndpoint feeds eventEndpointUrl, and the generated UUID is passed positionally last, so it
 * depends on the parent's parameter order.
 */
class RemoteConfigDefaults(
    consentType: String? = null,
    customIdentifiersHashingConfig: CustomIdentifiersHashingConfig? = null,
    eventEndpoint: String? = null,
    queueDispatchConfig: QueueDispatchConfig? = null,
    shouldDisableSdk: Boolean? = null,
    customIdentifierGeneratedUUID: String? = null,
) : RemoteConfig(
    consentType = consentType,
    customIdentifiersHashingConfig = customIdentifiersHashingConfig,
    eventEndpointUrl = eventEndpoint,
    queueDispatchConfig = queueDispatchConfig,
    shouldDisableSdk = shouldDisableSdk,
    customIdentifierGeneratedUUID
)
