package fr.fentefen.lefigarov3.data.model;

import java.util.List;

/**
 * A splash screen ad campaign, valid between startDate and endDate (ms timestamps). Its assets
 * are stored in a directory named after id.
 */
public class AdSplashCampaign {

    private long id;
    private long startDate;
    private long endDate;
    private List<AdSplashscreenItem> assets;

    public long getId() {
        return id;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public List<AdSplashscreenItem> getAssets() {
        return assets;
    }
}
