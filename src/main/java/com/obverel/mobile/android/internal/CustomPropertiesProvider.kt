package com.obverel.mobile.android.internal

/**
 * Properties stay set across payloads until cleared, and are added to every enriched payload.
 */
internal interface CustomPropertiesProvider {
    /**
     * Set a custom property.
     * @param propertyName the name of the property.
     * @param propertyValue the value of the property.
     */
    fun setCustomProperty(propertyName: String, propertyValue: String?)

    /**
     * Enrich a payload with the custom properties.
     * @param payload the payload to enrich.
     */
    fun enrichPayload(payload: MutableMap<String, Any?>)

    /**
     * Clear all custom properties.
     */
    fun clearAllCustomProperties()
}
