/*
 * Medium flipper-image widget: same WidgetProvider behaviour as type 3, but with type 4 and the
 * medium layout.
 */
package fr.fentefen.lefigarov3.data.widget;

import fr.fentefen.lefigarov3.R;

public class WidgetFlipperImageMedium extends WidgetProvider {

    public static final int LAYOUT_TYPE = R.layout.widget_flipper_image_medium_layout;
    public static final int WIDGET_TYPE = 4;

    @Override
    public int getWidgetLayout() {
        return LAYOUT_TYPE;
    }

    @Override
    public int getWidgetType() {
        return WIDGET_TYPE;
    }
}
