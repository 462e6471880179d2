/*
 * Kinds of Consentable; consentableAllowed can filter by them.
 */
package com.fenmelio.appconsent.core.model

enum class ConsentableType {
    PURPOSE,
    SPECIAL_PURPOSE,
    FEATURE,
    SPECIAL_FEATURE,
    STACK
}
