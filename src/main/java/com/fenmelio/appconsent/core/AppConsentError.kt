/*
 * Sorts failures into four subtypes, each keeping the original throwable as its cause, so
 * listeners can tell them apart by type.
 */
package com.fenmelio.appconsent.core

sealed class AppConsentError(cause: Throwable) : Exception(cause) {
    class LoadingError(cause: Throwable) : AppConsentError(cause)
    class ConsentError(cause: Throwable) : AppConsentError(cause)
    class SaveExternalIdsCachedError(cause: Throwable) : AppConsentError(cause)
    class SaveFloatingPurposesCachedError(cause: Throwable) : AppConsentError(cause)
}
