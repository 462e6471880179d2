/*
 * Callback that takes a Boolean, ignores it and does nothing.
 */
package com.fenmelio.appconsent.core

internal object AppConsentDefaultImpls3 : (Boolean) -> Unit { override fun invoke(value: Boolean) {} }
