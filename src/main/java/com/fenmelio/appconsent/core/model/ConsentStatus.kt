/*
 * Status of one choice; PENDING counts as unanswered, like null.
 */
package com.fenmelio.appconsent.core.model

enum class ConsentStatus {
    PENDING,
    ALLOWED,
    DISALLOWED
}
