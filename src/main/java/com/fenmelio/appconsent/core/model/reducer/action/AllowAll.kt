package com.fenmelio.appconsent.core.model.reducer.action

/**
 * Allows everything except the partners whose ids are in exclusions.
 */
data class AllowAll(val exclusions: List<Int> = emptyList())
