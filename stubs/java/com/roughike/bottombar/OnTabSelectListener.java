/* Stand-in for BottomBar (not served here): a row of tabs read from the XML resource named by the app attribute bb_tabXmlResource (<tabs><tab id= icon= title=/></tabs>). */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
