/* Stand-in for BottomBar (not served here): a row of tabs read from the XML resource named by the app attribute bb_tabXmlResource (<tabs><tab id= icon= title=/></tabs>). */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Lays out one equal-width tab per tab element and selects the first one without calling any
 * listener. The selected tab is its only state. Unlike the library, it has no listener for taps on
 * the tab that is already selected.
 */
public class BottomBar extends LinearLayout {
    private OnTabSelectListener onTabSelectListener;
    private BottomBarTab currentTab;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int attr = getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            int tabsXml = a.getResourceId(0, 0);
            a.recycle();
            if (tabsXml != 0) {
                addTabs(tabsXml);
            }
        }
        if (getChildCount() > 0) {
            select((BottomBarTab) getChildAt(0), false);
        }
    }

    private void addTabs(int tabsXml) {
        XmlResourceParser parser = getResources().getXml(tabsXml);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                CharSequence title = titleRes != 0 ? getResources().getText(titleRes) : parser.getAttributeValue(null, "title");
                BottomBarTab tab = new BottomBarTab(getContext(), parser.getAttributeResourceValue(null, "id", View.NO_ID),
                        title, parser.getAttributeResourceValue(null, "icon", 0));
                tab.setOnClickListener(v -> select(tab, true));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad bottom bar tab resource", e);
        } finally {
            parser.close();
        }
    }

    /** A tap on the tab already selected selects nothing new, so the listener is not called. */
    private void select(BottomBarTab tab, boolean notify) {
        if (tab == currentTab) {
            return;
        }
        if (currentTab != null) {
            currentTab.setSelected(false);
        }
        currentTab = tab;
        tab.setSelected(true);
        if (notify && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        onTabSelectListener = listener;
        if (shouldFireInitially && currentTab != null) {
            listener.onTabSelected(currentTab.getId());
        }
    }

    public BottomBarTab getCurrentTab() {
        return currentTab;
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                return (BottomBarTab) getChildAt(i);
            }
        }
        return null;
    }
}
