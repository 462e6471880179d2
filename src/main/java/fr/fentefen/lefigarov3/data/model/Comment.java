package fr.fentefen.lefigarov3.data.model;

import java.io.Serializable;

/**
 * A user comment, the parent of a reply.
 */
public class Comment implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
