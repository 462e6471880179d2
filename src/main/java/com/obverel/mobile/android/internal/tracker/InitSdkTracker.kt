/*
 * Sends one initSdk event with device details after the advertising id fetch calls back. The
 * callback ignores its arguments, reads the limit-ad-tracking flag and id from the provider,
 * merges them into the device info, and tracks the result as the custom payload.
 */
package com.obverel.mobile.android.internal.tracker

import com.obverel.mobile.android.internal.UserIdProvider
import com.obverel.mobile.android.internal.extensions.toEventPayload

internal class InitSdkTracker(
	private val eventTracker: EventTracker,
	private val advertisingIdProvider: UserIdProvider,
	private val deviceInfoRetriever: DeviceInfoRetriever
) {

	fun logInit() {

		// this method is used as a callback
		val usingDebugKeys: (String?, Throwable?) -> Unit = fun(_, _) {
			val isLimitAdTrackingEnabled = advertisingIdProvider.isLimitAdTrackingEnabled

			val deviceInfo = deviceInfoRetriever.getDeviceInfoModel()
				.copy(
					isLimitAdTrackingEnabled = isLimitAdTrackingEnabled,
					advertisingId = advertisingIdProvider.advertisingId
				).toEventPayload()
			eventTracker.trackEvent("initSdk", customPayload = deviceInfo)
		}

		advertisingIdProvider.fetchAdvertisingId(callback = usingDebugKeys)
	}


}
