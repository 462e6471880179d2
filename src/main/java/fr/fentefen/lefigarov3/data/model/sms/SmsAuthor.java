/*
 * Holds author data read through Gson: background and text colors, a focus point, an image URL, a
 * name and an alignment. The snake_case JSON keys are mapped through @SerializedName.
 */
package fr.fentefen.lefigarov3.data.model.sms;

import com.google.gson.annotations.SerializedName;

import fr.fentefen.lefigarov3.data.model.FocusPoint;

public class SmsAuthor {

    private static final String LEFT_ALIGN = "left";

    @SerializedName("color_bg")
    private String colorBackground;

    @SerializedName("color_txt")
    private String colorText;

    @SerializedName("focus_point")
    private FocusPoint focusPoint;

    private int id;
    @SerializedName("image_url")
    private String imageUrl;
    private String align;

    private String name;

    public String getColorBackground() {
        return colorBackground;
    }

    public String getColorText() {
        return colorText;
    }

    public FocusPoint getFocusPoint() {
        return focusPoint;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true only when align is exactly "left". A null, differently cased or other value
     * gives false, and calling equals on the constant keeps a null align from throwing.
     */
    public boolean isLeft() {
        return LEFT_ALIGN.equals(align);
    }
}
