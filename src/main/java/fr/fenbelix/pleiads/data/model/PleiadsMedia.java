package fr.fenbelix.pleiads.data.model;

/**
 * An image or a looping video, its shape (height / width) and what a tap on it does. The pixel
 * tracker is called the first time the media is seen.
 */
public class PleiadsMedia {
    private String image;
    private String video;
    private float ratio;
    private Cta cta;
    private String pixelTracker;

    private transient long startWatchingTime;
    private transient long watchingTime;
    private transient boolean visible;
    private transient boolean wasPixelTracked;

    /**
     * A tap opens the url, or shows the message when there is no url.
     */
    public static class Cta {
        private String url;
        private String message;

        public String getUrl() {
            return url;
        }

        public String getMessage() {
            return message;
        }
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public float getRatio() {
        return ratio;
    }

    public Cta getCta() {
        return cta;
    }

    public String getPixelTracker() {
        return pixelTracker;
    }

    public long getStartWatchingTime() {
        return startWatchingTime;
    }

    public void setStartWatchingTime(long startWatchingTime) {
        this.startWatchingTime = startWatchingTime;
    }

    public long getWatchingTime() {
        return watchingTime;
    }

    public void setWatchingTime(long watchingTime) {
        this.watchingTime = watchingTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isWasPixelTracked() {
        return wasPixelTracked;
    }

    public void setWasPixelTracked(boolean wasPixelTracked) {
        this.wasPixelTracked = wasPixelTracked;
    }
}
