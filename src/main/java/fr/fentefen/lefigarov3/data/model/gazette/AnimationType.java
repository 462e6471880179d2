package fr.fentefen.lefigarov3.data.model.gazette;

/**
 * Animation of a gazette text; name is its value in the gazette data.
 */
public enum AnimationType {
    NO_ANIMATION("none"),
    TYPE_ON("typeOn");

    private final String name;

    AnimationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
