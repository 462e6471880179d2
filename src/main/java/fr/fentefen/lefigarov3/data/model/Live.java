/*
 * Represents a live stream entry read from JSON by Gson, carrying a title, key, account and policy
 * identifiers, an image, a backtrack URL, a stream URL and a sort priority. getStatMap packs three
 * of these values for statistics, and compareTo lets lists of lives be sorted by priority.
 */
package fr.fentefen.lefigarov3.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Live implements Comparable<Live> {

    private String title;
    private String key;
    @SerializedName("bc_account_id")
    private String accountId;
    @SerializedName("bc_policyKey")
    private String policyKey;
    private FocusPoint focusPoint;
    private String image;
    private String backtrack;
    @SerializedName("stream_output_url")
    private String streamUrl;
    private int priority;

    public String getAccountId() {
        return accountId;
    }

    public String getBacktrack() {
        return backtrack;
    }

    public FocusPoint getFocusPoint() {
        return focusPoint;
    }

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getStatMap() {
        Map<String, Object> statMap = new HashMap<>();
        statMap.put("url", backtrack);
        statMap.put("article_title", title);
        statMap.put("graphql_id", key);
        return statMap;
    }

    /**
     * Orders positive priorities in ascending order and places priority 0 after them, so
     * priorities 2, 0 and 1 sort as 1, 2, 0. Two zeros compare equal, and a null argument makes
     * this entry the greater one.
     */
    @Override
    public int compareTo(Live otherLive) {
        if (otherLive != null) {
            if (otherLive.priority == 0 && priority > 0) {
                return -1;
            }

            if (priority == 0 && otherLive.priority > 0) {
                return 1;
            }

            return priority - otherLive.priority;
        }

        return 1;
    }
}
