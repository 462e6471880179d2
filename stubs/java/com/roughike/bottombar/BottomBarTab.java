/* Stand-in for BottomBar (not served here): a row of tabs read from the XML resource named by the app attribute bb_tabXmlResource (<tabs><tab id= icon= title=/></tabs>). */
package com.roughike.bottombar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** One tab: its icon above its title; the view id is the tab id. Unselected tabs are dimmed. */
public class BottomBarTab extends TextView {
    BottomBarTab(Context context, int id, CharSequence title, int iconRes) {
        super(context);
        setId(id);
        setText(title);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setSingleLine();
        if (iconRes != 0) {
            setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.6f);
    }
}
