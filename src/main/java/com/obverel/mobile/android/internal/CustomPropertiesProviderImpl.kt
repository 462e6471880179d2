/*
 * Keeps custom properties in a name-to-value map and copies the non-null ones into a caller's
 * payload map, overwriting payload keys of the same name.
 */
package com.obverel.mobile.android.internal

internal class CustomPropertiesProviderImpl : CustomPropertiesProvider {
    private val customPropertiesMap: MutableMap<String, String?> = mutableMapOf()

    override fun enrichPayload(payload: MutableMap<String, Any?>) {
        customPropertiesMap
            .forEach { (customPropertyKey, customPropertyValue) ->
                customPropertyValue?.let { value ->
                    payload[customPropertyKey] = value
                }
            }
    }

    override fun clearAllCustomProperties() {
        customPropertiesMap.clear()
    }

    override fun setCustomProperty(propertyName: String, propertyValue: String?) {
        // Setting null keeps the key, but enrichPayload skips it, so null effectively hides a
        // property.
        customPropertiesMap[propertyName] = propertyValue
    }
}
