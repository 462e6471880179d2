/*
 * Platform kinds, each carrying the lowercase string used as its platform value.
 */
package com.obverel.mobile.android.internal.tracker

internal enum class DevicePlatformInfo(val platform: String) {
	FIRE_TV("fire_tv"),
	ANDROID_TV("android_tv"),
	DESKTOP("desktop"),
	CAR("car"),
	WATCH("watch"),
	VR_HEADSET("vr_headset"),
	ANDROID("android")
}
