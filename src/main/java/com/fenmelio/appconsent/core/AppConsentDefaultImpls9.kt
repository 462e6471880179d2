/*
 * Callback that takes no arguments and does nothing when invoked.
 */
package com.fenmelio.appconsent.core

internal object AppConsentDefaultImpls9 : () -> Unit { override fun invoke() {} }
