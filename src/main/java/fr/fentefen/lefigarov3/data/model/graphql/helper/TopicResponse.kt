/*
 * Wraps the section returned as a topic, which must be non-null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class TopicResponse(val topic: SectionResponse)
