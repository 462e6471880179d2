package com.obverel.mobile.android.internal.model

/**
 * The advertising id and the limit-ad-tracking flag are filled in later (InitSdkTracker).
 */
internal data class DeviceInfoModel(
    val appPackageName: String?,
    val kernel: String?,
    val timeZone: String?,
    val locale: String?,
    val phoneCarriers: String?,
    val platform: String?,
    val model: String?,
    val hardwareModel: String?,
    val systemVersion: String?,
    val systemFullName: String?,
    val systemFullVersion: String?,
    val deviceCategory: String?,
    val batteryLevel: Int?,
    val screenWidthPx: Int?,
    val screenHeightPx: Int?,
    val density: Float?,
    val cores: Int?,
    val storageTotal: Long?,
    val storageFree: Long?,
    val rooted: Boolean?,
    val appShortVersion: String?,
    val appBuildVersion: String?,
    val sdkVersion: String?,
    val advertisingId: String? = null,
    val isLimitAdTrackingEnabled: Boolean? = null
) {
    /**
     * The payload name of advertisingId.
     */
    val aaid: String?
        get() = advertisingId
}
