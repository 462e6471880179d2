/*
 * Carries the optional payload of non-article home-page entries. HPItem reads url and isLast from
 * it and treats a missing isLast as false.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import fr.fentefen.lefigarov3.data.model.DynamicWidgetItem

class OtherHpItemObject(
    val topicFirstItem: TopicFirstItem? = null,
    val url: String? = null,
    val isLast: Boolean? = false,
    val adsFormat: Int? = null,
    val mixedContent: List<ArticleBaseLinkProfile>? = null,
    val dynamicWidgetItem: DynamicWidgetItem? = null
)
