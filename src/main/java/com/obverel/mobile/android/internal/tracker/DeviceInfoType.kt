/*
 * Device categories, each carrying its lowercase string form.
 */
package com.obverel.mobile.android.internal.tracker

internal enum class DeviceInfoType(val type: String) {
	TV("tv"),
	TABLET("tablet"),
	MOBILE("mobile")
}
