/*
 * Immutable: every field is final and set by the constructor. The constructor neither checks nor
 * changes the values, so nulls pass straight through to the getters.
 */
package fr.fentefen.lefigarov3.data.model;

/**
 * Target of an internal native ad: a Pleiads id or a gazette url.
 */
public class NativeInternalType {

    private final String id;
    private final String url;
    private final String title;
    private final String imageUrl;
    /**
     * type is a free string rather than an enum, so callers compare its text.
     */
    private final String type;

    public NativeInternalType(String id, String url, String title, String imageUrl, String type) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
