/*
 * Wraps a Taboola recommendation and reads its display fields by key from the item's extra data
 * map, which is captured once at construction. Every getter returns null when the map or the key
 * is absent.
 */
package fr.fentefen.lefigarov3.data.model;

import com.taboola.android.api.TBRecommendationItem;

import java.util.Map;

/**
 * A Taboola recommendation, read from the item's extra data. Organic items are the publisher's
 * own content, the others are paid.
 */
public class TaboolaItem {

    private final TBRecommendationItem recommendationItem;
    private final Map<String, String> data;

    /**
     * recommendationItem must not be null, since getExtraDataMap is called on it here.
     */
    public TaboolaItem(TBRecommendationItem recommendationItem) {
        this.recommendationItem = recommendationItem;
        this.data = recommendationItem.getExtraDataMap();
    }

    private String get(String key) {
        // A null map is tolerated here rather than in the constructor.
        return data != null ? data.get(key) : null;
    }

    public TBRecommendationItem getRecommendationItem() {
        return recommendationItem;
    }

    public String getTitle() {
        return get("name");
    }

    public String getSource() {
        return get("branding");
    }

    public String getImage() {
        return get("thumbnail");
    }

    public String getUrl() {
        return get("url");
    }

    public boolean isOrganic() {
        // The constant is compared first, so a missing origin reads as not organic.
        return "organic".equals(get("origin"));
    }
}
