/*
 * Accepts a collector and a throwable and does nothing with either.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class VendorExpirationErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<String>, it: Throwable) {}
}
