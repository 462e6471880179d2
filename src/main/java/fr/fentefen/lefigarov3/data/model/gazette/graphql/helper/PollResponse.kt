/*
 * Maps a poll reply to a Poll model only when it is typed as a poll and complete.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Poll
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer

/**
 * Poll
 */
class PollResponse(
        val __typename: String,
        val id: String,
        val question: String?,
        val isActive: Boolean = false,
        val answers: List<PollAnswer>?
) {
    /**
     * Poll for the gazette
     */
    fun getPoll(): Poll? {
        // Requires __typename exactly "Poll" plus non-null question and answers; an empty answer
        // list still passes.
        if (__typename == "Poll" && question != null && answers != null) {
            return Poll(
                    answers = answers,
                    isActive = isActive,
                    id = id,
                    question = question
            )
        }
        return null
    }
}
