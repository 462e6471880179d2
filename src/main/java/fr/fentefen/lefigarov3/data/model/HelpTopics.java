package fr.fentefen.lefigarov3.data.model;

import fr.fentefen.lefigarov3.R;

/**
 * Topics of the contact form: the row label, the mail subject (its argument is the app name) and
 * whether the topic is shown to connected and to not connected users.
 */
public enum HelpTopics {
    TOPIC_1(R.string.help_topic_1, R.string.help_subject_1, true, false),
    TOPIC_2(R.string.help_topic_2, R.string.help_subject_2, false, true),
    TOPIC_3(R.string.help_topic_3, R.string.help_subject_3, true, true),
    TOPIC_4(R.string.help_topic_4, R.string.help_subject_4, true, true);

    private final int topicId;
    private final int subjectId;
    private final boolean isConnected;
    private final boolean isNotConnected;

    HelpTopics(int topicId, int subjectId, boolean isConnected, boolean isNotConnected) {
        this.topicId = topicId;
        this.subjectId = subjectId;
        this.isConnected = isConnected;
        this.isNotConnected = isNotConnected;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isNotConnected() {
        return isNotConnected;
    }
}
