/*
 * Turns raw promotion entries into SpecialSubscriptionPromotionItem objects: each entry validates
 * itself and scales its times by 1000, and the list getter keeps only passing entries, rebuilding
 * the list on every read.
 */
package fr.fentefen.lefigarov3.data.model.helper

import java.util.ArrayList

class SpecialSubscriptionPromotionJson(val data: List<SpecialSubscriptionPromotionJsonItem?>?) {

    val specialSubscriptionPromotionItems: List<SpecialSubscriptionPromotionItem>
        get() {
            val specialSubscriptionPromotionItems = ArrayList<SpecialSubscriptionPromotionItem>()
            // A null data list yields an empty result, and null entries are skipped by the safe
            // call.
            if (data != null) {
                for (data in data) {
                    val specialSubscriptionPromotionItem = data?.specialSubscriptionPromotionItem
                    if (specialSubscriptionPromotionItem != null) {
                        specialSubscriptionPromotionItems.add(specialSubscriptionPromotionItem)
                    }
                }
            }
            return specialSubscriptionPromotionItems
        }

    inner class SpecialSubscriptionPromotionJsonItem(val id: String?, val start: Long?, val end: Long?) {

        val specialSubscriptionPromotionItem: SpecialSubscriptionPromotionItem?
            get() {
                // Rejects a null or empty id and any missing, zero or negative time.
                return if (id != null &&id.isNotEmpty()&&  start != null && start > 0 && end != null && end > 0) {
                    // For example, a start of 1700 becomes 1700000.
                    SpecialSubscriptionPromotionItem(id, start * 1000, end * 1000)
                } else null
            }


    }
}
