package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the page: its medias (only the active one is shown), texts over them and a
 * background. A magic ball shows its first media until a shake draws one of the others.
 */
public class Brick {
    private String type;
    private List<PleiadsMedia> medias;
    private List<Text> texts;
    private Pleiads.Background background;

    private transient int activeNestedItem;
    private transient boolean visible;

    /**
     * Keeps the medias the type can show (a video for a video brick, an image otherwise, none for a
     * text brick) and the non-empty texts. Returns false when the type is unknown or nothing is left
     * to show.
     */
    boolean format() {
        TYPE type = getType();
        List<PleiadsMedia> kept = new ArrayList<>();
        if (medias != null && type != TYPE.TEXT) {
            for (PleiadsMedia media : medias) {
                if (media != null && !TextUtils.isEmpty(type == TYPE.VIDEO ? media.getVideo() : media.getImage())) {
                    kept.add(media);
                }
            }
        }
        medias = kept;
        List<Text> keptTexts = new ArrayList<>();
        if (texts != null) {
            for (Text text : texts) {
                if (text != null && !TextUtils.isEmpty(text.getText())) {
                    keptTexts.add(text);
                }
            }
        }
        texts = keptTexts;
        activeNestedItem = 0;
        visible = false;
        return type != null && (type == TYPE.TEXT ? !texts.isEmpty() : !medias.isEmpty());
    }

    /**
     * Returns null when the name is null, empty or matches no entry.
     */
    public TYPE getType() {
        if (!TextUtils.isEmpty(type)) {
            for (TYPE t : TYPE.values()) {
                if (t.name.equals(type)) {
                    return t;
                }
            }
        }
        return null;
    }

    public enum TYPE {
        TEXT("text"),
        IMAGE("image"),
        PANORAMA("panorama"),
        VIDEO("video"),
        MAGIC_BALL("magic_ball");

        private final String name;

        TYPE(String name) {
            this.name = name;
        }
    }

    /**
     * The media shown now, or null for a text brick.
     */
    public PleiadsMedia getActiveMedia() {
        return medias != null && activeNestedItem < medias.size() ? medias.get(activeNestedItem) : null;
    }

    public List<PleiadsMedia> getMedias() {
        return medias;
    }

    public List<Text> getTexts() {
        return texts;
    }

    public Pleiads.Background getBackground() {
        return background;
    }

    public int getActiveNestedItem() {
        return activeNestedItem;
    }

    public void setActiveNestedItem(int activeNestedItem) {
        this.activeNestedItem = activeNestedItem;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
