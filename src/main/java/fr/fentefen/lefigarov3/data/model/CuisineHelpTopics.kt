/*
 * Lists the cuisine help topics, each pairing a topic string resource with a subject string
 * resource and saying which audience sees it.
 */
package fr.fentefen.lefigarov3.data.model

import fr.fentefen.lefigarov3.R

/**
 * The two flags are independent: four topics are subscriber-only, two are non-subscriber-only and
 * four are shown to both.
 */
enum class CuisineHelpTopics(val topicId: Int,
                             val subjectId: Int,
                             val isSubscriber: Boolean,
                             val isNotSubscriber: Boolean) {
    // Subscribers
    TOPIC_1(R.string.cuisine_help_topic_1, R.string.cuisine_help_subject_1, true, false),
    TOPIC_2(R.string.cuisine_help_topic_2, R.string.cuisine_help_subject_2, true, false),
    TOPIC_3(R.string.cuisine_help_topic_3, R.string.cuisine_help_subject_3, true, false),
    TOPIC_4(R.string.cuisine_help_topic_4, R.string.cuisine_help_subject_4, true, false),
    // Non subscribers
    TOPIC_5(R.string.cuisine_help_topic_5, R.string.cuisine_help_subject_5, false, true),
    TOPIC_6(R.string.cuisine_help_topic_6, R.string.cuisine_help_subject_6, false, true),
    // Both
    TOPIC_7(R.string.cuisine_help_topic_7, R.string.cuisine_help_subject_7, true, true),
    /**
     * TOPIC_7 to TOPIC_10 set both flags, so filtering on either audience includes them.
     */
    TOPIC_8(R.string.cuisine_help_topic_8, R.string.cuisine_help_subject_8, true, true),
    TOPIC_9(R.string.cuisine_help_topic_9, R.string.cuisine_help_subject_9, true, true),
    TOPIC_10(R.string.cuisine_help_topic_10, R.string.cuisine_help_subject_10, true, true)
}
