package fr.fentefen.lefigarov3.data.model.tags;

/**
 * A hot tag and the push topic to follow it.
 */
public class Tag {

    private String name;
    private String topicName;

    public String getName() {
        return name;
    }

    public String getTopicName() {
        return topicName;
    }
}
