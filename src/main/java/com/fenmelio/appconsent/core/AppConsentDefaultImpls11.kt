/*
 * Callback that takes no arguments and does nothing when invoked.
 */
package com.fenmelio.appconsent.core

internal object AppConsentDefaultImpls11 : () -> Unit { override fun invoke() {} }
