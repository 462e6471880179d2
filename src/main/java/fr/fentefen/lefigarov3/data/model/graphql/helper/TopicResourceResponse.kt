/*
 * Exposes a topic section's name, its opening item and its closing partner item, reading partner
 * data from the first partner only.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.SinglePartnerItem
import fr.fentefen.lefigarov3.data.model.graphql.TopicFirstItem

class TopicResourceResponse(val data: TopicResponse) {

    /**
     * The name comes from the subhead, not from the section's name field.
     */
    val name: String? get() {
        return data.topic.subhead
    }

    val topicFirstItem: TopicFirstItem? get() {
        // A missing headline yields no first item, even when the other fields are present.
        data.topic.headline?.let {
            return TopicFirstItem(
                data.topic.headline,
                data.topic.subhead,
                data.topic.standfirst,
                data.topic.mainMedia,
                data.topic.partners?.firstOrNull()?.partner?.topPartner,
                data.topic.partners?.firstOrNull()?.partner?.middlePartner
            )
        }
        return null
    }

    val lastItem: SinglePartnerItem? get() {
        return data.topic.partners?.firstOrNull()?.partner?.bottomPartner
    }
}
