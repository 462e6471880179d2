/*
 * Callback that takes a nullable Throwable, ignores it and does nothing.
 */
package com.fenmelio.appconsent.core

internal object AppConsentDefaultImpls8 : (Throwable?) -> Unit { override fun invoke(e: Throwable?) {} }
