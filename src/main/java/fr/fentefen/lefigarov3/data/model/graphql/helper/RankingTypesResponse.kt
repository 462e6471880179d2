/*
 * Default ranking type strings for sections and topics, both nullable.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class RankingTypesResponse(val defaultSectionRankingType: String?, val defaultTopicRankingType: String?)
