package com.obverel.mobile.android.internal.extensions

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.obverel.mobile.android.R
import com.obverel.mobile.android.internal.tracker.DeviceInfoType
import com.obverel.mobile.android.internal.tracker.DevicePlatformInfo

/**
 * Extension function to get the device category.
 *
 * @return The device category as a string.
 * @throws NullPointerException if the system service could not be fetched.
 */
internal fun Context.getDeviceCategory(): String {
    val uiModeManager =
        this.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

    // The TV check runs first, so a television whose resources also set the tablet flag is still
    // reported as TV.
    return when {
        uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> DeviceInfoType.TV.type
        // The value comes from resources, so it follows the resource qualifiers that match the
        // current configuration.
        resources.getBoolean(R.bool.ope_sdk_is_tablet) -> DeviceInfoType.TABLET.type
        else -> DeviceInfoType.MOBILE.type
    }
}

/**
 * Extension function to get the device platform.
 *
 * @return The device platform as a string.
 * @throws NullPointerException if the system service could not be fetched.
 */
internal fun Context.getDevicePlatform(): String {
    // The mode type is read again on each call, and getOSFullName and getOSVersion call this
    // function every time, so they follow the current mode.
    val uiModeManager =
        this.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

    return when (uiModeManager.currentModeType) {
        Configuration.UI_MODE_TYPE_TELEVISION -> {
            // Any TV-mode device whose model name contains "AFT", in any letter case, counts as
            // Fire TV; every other TV is Android TV.
            if (Build.MODEL.contains("AFT", ignoreCase = true)) {
                DevicePlatformInfo.FIRE_TV.platform
            } else {
                DevicePlatformInfo.ANDROID_TV.platform
            }
        }

        Configuration.UI_MODE_TYPE_DESK -> DevicePlatformInfo.DESKTOP.platform
        Configuration.UI_MODE_TYPE_CAR -> DevicePlatformInfo.CAR.platform
        Configuration.UI_MODE_TYPE_WATCH -> DevicePlatformInfo.WATCH.platform
        Configuration.UI_MODE_TYPE_VR_HEADSET -> DevicePlatformInfo.VR_HEADSET.platform
        else -> DevicePlatformInfo.ANDROID.platform
    }
}

/**
 * Extension function to get the full OS name.
 *
 * @return The full OS name as a string.
 */
internal fun Context.getOSFullName(): String =
    if (getDevicePlatform() == DevicePlatformInfo.FIRE_TV.platform) {
        "Fire OS ${getFireOSVersion()} (Android ${android.os.Build.VERSION.RELEASE})"
    } else {
        "Android ${android.os.Build.VERSION.RELEASE}"
    }

/**
 * Extension function to get the OS version.
 *
 * @return The OS version as a string.
 */
internal fun Context.getOSVersion(): String =
    if (getDevicePlatform() == DevicePlatformInfo.FIRE_TV.platform) {
        "${getFireOSVersion()} (${android.os.Build.VERSION.RELEASE})"
    } else {
        // Fire TV instead prefixes a Fire OS major version taken from SDK_INT: 22–24 give 5 and
        // 25–27 give 6, so SDK 25 yields "6 (<release>)".
        android.os.Build.VERSION.RELEASE
    }

/**
 * Private function to get the Fire OS version based on the SDK version.
 *
 * @return The Fire OS version as a string.
 */
private fun getFireOSVersion(): String =
    when (android.os.Build.VERSION.SDK_INT) {
        in 22..24 -> "5"
        in 25..27 -> "6"
        else -> "7"
    }
