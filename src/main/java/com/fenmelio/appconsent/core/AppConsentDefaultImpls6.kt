/*
 * Callback that takes a nullable Throwable, ignores it and does nothing.
 */
package com.fenmelio.appconsent.core

internal object AppConsentDefaultImpls6 : (Throwable?) -> Unit { override fun invoke(e: Throwable?) {} }
