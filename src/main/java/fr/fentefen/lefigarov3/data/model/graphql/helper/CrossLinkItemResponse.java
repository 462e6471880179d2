/*
 * Immutable holder for one cross-link entry's title, URL and premium flag, and each of these may
 * be null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper;

import org.jetbrains.annotations.Nullable;

public final class CrossLinkItemResponse {

    @Nullable
    private final String title;
    @Nullable
    private final String url;
    /**
     * A boxed Boolean, so null stays distinct from false. Unboxing it without a null check throws.
     */
    @Nullable
    private final Boolean isPremium;

    public CrossLinkItemResponse(@Nullable String title, @Nullable String url, @Nullable Boolean isPremium) {
        this.title = title;
        this.url = url;
        this.isPremium = isPremium;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    @Nullable
    public final String getUrl() {
        return url;
    }

    @Nullable
    public final Boolean isPremium() {
        return isPremium;
    }
}
