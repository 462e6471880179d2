package com.obverel.mobile.android.internal.misc.exceptions

/**
 * A server answer with a non-2xx status; errorCode is the HTTP code.
 */
internal class OnePlusXException(val errorCode: Int, cause: Throwable) : Exception(cause)
