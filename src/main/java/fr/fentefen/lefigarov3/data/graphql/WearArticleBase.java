/*
 * A write-only holder: every field has only a setter, and nothing here reads the values. They can
 * leave the object only through field-based serialisation into the flat JSON.
 */
package fr.fentefen.lefigarov3.data.graphql;

/**
 * Short form of an article for a wearable: plain values only, so it serialises as flat JSON.
 */
public class WearArticleBase {

    private String id;
    private String url;
    private String title;
    private String subTitle;
    /**
     * Defaults to false when it is never set; the numeric field defaults to 0 and the strings to
     * null.
     */
    private boolean restricted;
    private String text;
    private long dateCreated;
    private String defaultImage;

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }
}
