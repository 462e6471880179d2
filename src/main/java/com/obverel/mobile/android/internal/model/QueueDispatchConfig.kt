/*
 * Value type holding two nullable Long settings, maxSize and seconds, compared by content.
 */
package com.obverel.mobile.android.internal.model

data class QueueDispatchConfig(val maxSize: Long?, val seconds: Long?)
