/*
 * Maps each GraphQL type name to whether the resource opens as an article and to the badge it gets
 * by default on lists. Seven of the ten constants open as articles. Only RECIPE and VIDEO have a
 * default badge other than UNDEFINED, and only VIDEO's badge has a drawable, since RECIPE's gfxId
 * is -1.
 */
package fr.fentefen.lefigarov3.data.model.graphql;

/**
 * type is the GraphQL __typename of the resource. isArticle says whether it opens as an article.
 */
public enum ArticleType {
    ARTICLE("Article", true, ArticleInternalType.UNDEFINED),
    FLASH("NewsFlash", true, ArticleInternalType.UNDEFINED),
    LIVE("Live", true, ArticleInternalType.UNDEFINED),
    RECIPE("Recipe", true, ArticleInternalType.RECIPE),
    HOTEL("Hotel", true, ArticleInternalType.UNDEFINED),
    POLL("Poll", true, ArticleInternalType.UNDEFINED),
    VIDEO("Video", true, ArticleInternalType.VIDEO),
    STORY("Story", false, ArticleInternalType.UNDEFINED),
    TOPIC("Topic", false, ArticleInternalType.UNDEFINED),
    UNDEFINED("", false, ArticleInternalType.UNDEFINED);

    private final String type;
    private final boolean isArticle;
    private final ArticleInternalType defaultInternalType;

    ArticleType(String type, boolean isArticle, ArticleInternalType defaultInternalType) {
        this.type = type;
        this.isArticle = isArticle;
        this.defaultInternalType = defaultInternalType;
    }

    public String getType() {
        return type;
    }

    public boolean isArticle() {
        return isArticle;
    }

    public ArticleInternalType getDefaultInternalType() {
        return defaultInternalType;
    }
}
