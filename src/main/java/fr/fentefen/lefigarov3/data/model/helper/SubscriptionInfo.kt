package fr.fentefen.lefigarov3.data.model.helper

/**
 * Price of a subscription product. price is formatted with two decimals, longPrice is in
 * micros.
 */
class SubscriptionInfo(val name: String, val currency: String, val price: String, val longPrice: Long)
