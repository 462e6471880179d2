package com.fenmelio.appconsent.core.model.reducer.action

import ac.Models

/**
 * Refuses everything except the partners whose ids are in partnerIdExceptions.
 */
data class DenyAll(
    val partnerIdExceptions: List<Int> = emptyList(),
    val consentMode: Models.Consent.EnumConsentType? = null
)
