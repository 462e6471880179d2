package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * An event offered on the home page, whose push topic the user can subscribe to. startDate and
 * endDate come from the server; formatDate turns them into timestamps.
 */
public class Event {

    private String topic;
    private String title;
    private String image;
    private String info;
    private String button;
    private String startDate;
    private String endDate;
    private long startTimestamp;
    private long endTimestamp;

    public void formatDate() {
        startTimestamp = UtilsBase.getTimeMillisFromDateNew(startDate);
        endTimestamp = UtilsBase.getTimeMillisFromDateNew(endDate);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(topic) && !TextUtils.isEmpty(title) && endTimestamp > startTimestamp;
    }

    public boolean isCurrentlyOngoing() {
        long now = System.currentTimeMillis();
        return startTimestamp <= now && now < endTimestamp;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getInfo() {
        return info;
    }

    public String getButton() {
        return button;
    }
}
