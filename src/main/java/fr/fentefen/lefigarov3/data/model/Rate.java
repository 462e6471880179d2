/*
 * Carries rate-me settings parsed by Gson, and @SerializedName maps the JSON keys to these fields.
 * A missing key leaves its int at 0 and the text null.
 */
package fr.fentefen.lefigarov3.data.model;

import com.google.gson.annotations.SerializedName;

public class Rate {

    @SerializedName("usagelimit")
    private int usageLimit;

    @SerializedName("usageperiod")
    private int usagePeriod;

    @SerializedName("WhatsNew")
    private String whatIsNew;

    public int getUsageLimit() {
        return usageLimit;
    }

    public int getUsagePeriod() {
        return usagePeriod;
    }

    public String getWhatIsNew() {
        return whatIsNew;
    }
}
