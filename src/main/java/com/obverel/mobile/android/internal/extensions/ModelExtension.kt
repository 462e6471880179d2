/*
 * Flattens a DeviceInfoModel into an ordered key/value map for an event payload, copying each
 * non-null field under a fixed key and skipping nulls.
 */
package com.obverel.mobile.android.internal.extensions

import com.obverel.mobile.android.internal.model.DeviceInfoModel

internal fun DeviceInfoModel.toEventPayload(): Map<String, Any> {
    // A linked map keeps insertion order, so keys come out in the order of the calls below.
    val payload = linkedMapOf<String, Any>()
    with(payload) {
        putIfNotNull("ope_android_app_id", appPackageName)
        putIfNotNull("kernel", kernel)
        putIfNotNull("time_zone", timeZone)
        putIfNotNull("locale", locale)
        putIfNotNull("phone_carriers", phoneCarriers)
        putIfNotNull("platform", platform)
        // brand_name takes model and device_model takes hardwareModel.
        putIfNotNull("brand_name", model)
        putIfNotNull("device_model", hardwareModel)
        putIfNotNull("system_version", systemVersion)
        putIfNotNull("system_full_name", systemFullName)
        putIfNotNull("system_full_version", systemFullVersion)
        putIfNotNull("device_category", deviceCategory)
        putIfNotNull("battery_level", batteryLevel)
        putIfNotNull("screen_width_px", screenWidthPx)
        putIfNotNull("screen_height_px", screenHeightPx)
        putIfNotNull("density", density)
        putIfNotNull("cores", cores)
        putIfNotNull("storage_total", storageTotal)
        putIfNotNull("storage_free", storageFree)
        putIfNotNull("rooted", rooted)
        putIfNotNull("aaid", aaid)
        putIfNotNull("is_limit_ad_tracking_enabled", isLimitAdTrackingEnabled)
        // A constant, so system_name is present in every payload.
        putIfNotNull("system_name", "Android")
        putIfNotNull("ope_app_version", appShortVersion)
        putIfNotNull("app_build_version", appBuildVersion)
        putIfNotNull("sdk_version", sdkVersion)
    }
    return payload
}

private fun MutableMap<String, Any>.putIfNotNull(key: String, value: Any?) {
    // A null value leaves the key absent rather than storing null; an existing key is overwritten.
    value?.let { this[key] = it }
}
