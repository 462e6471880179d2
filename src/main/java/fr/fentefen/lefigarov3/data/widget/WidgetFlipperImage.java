/*
 * Flipper-image widget: WidgetProvider with its own layout and type 3, which turns on its flip and
 * refresh buttons.
 */
package fr.fentefen.lefigarov3.data.widget;

import fr.fentefen.lefigarov3.R;

public class WidgetFlipperImage extends WidgetProvider {

    public static final int LAYOUT_TYPE = R.layout.widget_flipper_image_layout;
    public static final int WIDGET_TYPE = 3;

    @Override
    public int getWidgetLayout() {
        return LAYOUT_TYPE;
    }

    @Override
    public int getWidgetType() {
        return WIDGET_TYPE;
    }
}
