/*
 * Gathers one DeviceInfoModel from the Context, system properties and Android services. Each
 * source that can fail or be absent (package info, storage stats, the telephony and battery
 * services) yields null fields instead of an exception. The platform, category and OS names come
 * from Context extension functions.
 */
package com.obverel.mobile.android.internal.tracker

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import androidx.core.content.pm.PackageInfoCompat
import com.obverel.mobile.android.internal.extensions.getDeviceCategory
import com.obverel.mobile.android.internal.extensions.getDevicePlatform
import com.obverel.mobile.android.internal.extensions.getOSFullName
import com.obverel.mobile.android.internal.extensions.getOSVersion
import com.obverel.mobile.android.internal.model.DeviceInfoModel
import java.io.File
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the device, OS and app facts sent with the events, anew on each call (battery and storage
 * change).
 */
internal class DeviceInfoRetriever(private val context: Context) {

	fun getDeviceInfoModel(): DeviceInfoModel {
		// runCatching turns a missing package, or any other error, into a null packageInfo,
		// leaving both app version fields null.
		val packageInfo = runCatching {
			context.packageManager.getPackageInfo(context.packageName, 0)
		}.getOrNull()
		val metrics = context.resources.displayMetrics
		// Sizes of the data partition, in bytes.
		val storage = runCatching { StatFs(Environment.getDataDirectory().path) }.getOrNull()
		val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
		val battery = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
		// model holds the manufacturer and hardwareModel the model name. A battery level outside
		// 0..100 becomes null.
		return DeviceInfoModel(
			appPackageName = context.packageName,
			kernel = System.getProperty("os.version"),
			timeZone = TimeZone.getDefault().id,
			locale = Locale.getDefault().toString(),
			phoneCarriers = telephony?.networkOperatorName,
			platform = context.getDevicePlatform(),
			model = Build.MANUFACTURER,
			hardwareModel = Build.MODEL,
			systemVersion = context.getOSVersion(),
			systemFullName = context.getOSFullName(),
			systemFullVersion = "${Build.VERSION.RELEASE} (${Build.DISPLAY})",
			deviceCategory = context.getDeviceCategory(),
			batteryLevel = battery?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 },
			screenWidthPx = metrics.widthPixels,
			screenHeightPx = metrics.heightPixels,
			density = metrics.density,
			cores = Runtime.getRuntime().availableProcessors(),
			storageTotal = storage?.totalBytes,
			storageFree = storage?.availableBytes,
			rooted = SU_PATHS.any { File(it).exists() },
			appShortVersion = packageInfo?.versionName,
			appBuildVersion = packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toString() },
			sdkVersion = Build.VERSION.SDK_INT.toString()
		)
	}

	private companion object {
		/**
		 * rooted is true when any one of these files exists; nothing else is checked.
		 */
		val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
	}
}
