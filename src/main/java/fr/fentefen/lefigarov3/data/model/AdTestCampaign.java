package fr.fentefen.lefigarov3.data.model;

import java.util.Map;

/**
 * A test ad campaign: keywords to add to the ad requests, with an example article to try them on.
 */
public class AdTestCampaign {

    private String header;
    private String info;
    private Map<String, String> customKeywords;
    private String exampleArticleUrl;
    private Boolean showInterstitialButton;

    public String getHeader() {
        return header;
    }

    public String getInfo() {
        return info;
    }

    public Map<String, String> getCustomKeywords() {
        return customKeywords;
    }

    public String getExampleArticleUrl() {
        return exampleArticleUrl;
    }

    public Boolean getShowInterstitialButton() {
        return showInterstitialButton;
    }
}
