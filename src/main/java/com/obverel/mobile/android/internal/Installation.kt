package com.obverel.mobile.android.internal

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * A random id made on first use and kept in a file, so it lasts until the app is reinstalled or
 * its data cleared.
 */
internal object Installation {
    private const val FILE_NAME = "ope_installation"

    private var deviceId: String? = null

    @Synchronized
    fun getDeviceId(context: Context): String =
        deviceId ?: File(context.filesDir, FILE_NAME).let { file ->
            if (!file.exists()) {
                file.writeText(UUID.randomUUID().toString())
            }
            file.readText()
        }.also { deviceId = it }
}
