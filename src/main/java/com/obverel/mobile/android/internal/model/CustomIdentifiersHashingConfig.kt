package com.obverel.mobile.android.internal.model

/**
 * Part of the remote config; only stored and passed on.
 */
class CustomIdentifiersHashingConfig
