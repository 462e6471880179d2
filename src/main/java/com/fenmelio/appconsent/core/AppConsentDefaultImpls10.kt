/*
 * Callback that takes a Throwable, ignores it and does nothing.
 */
package com.fenmelio.appconsent.core

internal object AppConsentDefaultImpls10 : (Throwable) -> Unit { override fun invoke(it: Throwable) {} }
