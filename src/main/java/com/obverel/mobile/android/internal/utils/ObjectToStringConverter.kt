package com.obverel.mobile.android.internal.utils

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * JSON through Gson; an empty string reads as null.
 */
internal class ObjectToStringConverter {
    private val gson = Gson()

    fun <T> formString(json: String, type: Type): T? = gson.fromJson(json, type)

    fun toString(data: Any): String = gson.toJson(data)
}
