/*
 * Holds a poll's question, answers, identifier and whether it is active.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Poll(val answers: List<PollAnswer>, val isActive: Boolean, val id: String, val question: String?)
