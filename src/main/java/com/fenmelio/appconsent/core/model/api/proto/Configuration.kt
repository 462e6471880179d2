package com.fenmelio.appconsent.core.model.api.proto

/**
 * The notice configuration as the consent server (or the app assets) sends it.
 */
data class Configuration(
    val texts: Map<String, String> = emptyMap()
)
