package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Pleiads document: a page background, an optional header and the bricks shown one under the
 * other. The watching times are kept on the device only.
 */
public class Pleiads {
    private String id;
    private Background background;
    private Header header;
    private int maxWidth;
    private String arrowAnimation;
    private List<Brick> bricks;

    private transient long startWatchingTime;
    private transient long watchingTime;

    /**
     * Keeps only the bricks that can be shown, each starting on its first media.
     */
    public void formatBricks() {
        List<Brick> formatted = new ArrayList<>();
        if (bricks != null) {
            for (Brick brick : bricks) {
                if (brick != null && brick.format()) {
                    formatted.add(brick);
                }
            }
        }
        bricks = formatted;
    }

    /**
     * Returns NO when the name is null, empty or matches no entry.
     */
    public ARROW_ANIMATION getArrowAnimation() {
        if (!TextUtils.isEmpty(arrowAnimation)) {
            for (ARROW_ANIMATION a : ARROW_ANIMATION.values()) {
                if (a.name.equals(arrowAnimation)) {
                    return a;
                }
            }
        }
        return ARROW_ANIMATION.NO;
    }

    /**
     * The arrow that invites to scroll, with its drawable.
     */
    public enum ARROW_ANIMATION {
        NO("", 0),
        DOWN("down", android.R.drawable.arrow_down_float);

        private final String name;
        private final int gfxId;

        ARROW_ANIMATION(String name, int gfxId) {
            this.name = name;
            this.gfxId = gfxId;
        }

        public int getGfxId() {
            return gfxId;
        }
    }

    /**
     * A colour ("#RRGGBB") under an optional image or looping video.
     */
    public static class Background {
        private String color;
        private String image;
        private String video;

        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public String getVideo() {
            return video;
        }
    }

    /**
     * An image on a colour at the top of the page, height in dp. When over the content, the first
     * brick goes under it.
     */
    public static class Header {
        private String image;
        private String color;
        private int height;
        private boolean overContent;

        public String getImage() {
            return image;
        }

        public String getColor() {
            return color;
        }

        public int getHeight() {
            return height;
        }

        public boolean isOverContent() {
            return overContent;
        }
    }

    public String getId() {
        return id;
    }

    public Background getBackground() {
        return background;
    }

    public Header getHeader() {
        return header;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public List<Brick> getBricks() {
        return bricks;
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
}
