package fr.fentefen.lefigarov3.data.model.tags;

import java.util.ArrayList;
import java.util.List;

/**
 * A family of hot tags. isSearch marks the family offered on the search screen.
 */
public class TagFamily {

    private List<Tag> tags = new ArrayList<>();
    private boolean isSearch;

    public TagFamily() {
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
    }

    public boolean isSearch() {
        return isSearch;
    }
}
