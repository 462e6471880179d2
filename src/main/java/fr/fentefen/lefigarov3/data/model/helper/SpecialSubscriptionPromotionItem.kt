package fr.fentefen.lefigarov3.data.model.helper

/**
 * start and end are in milliseconds
 */
class SpecialSubscriptionPromotionItem(val id: String, val start: Long, val end: Long)
