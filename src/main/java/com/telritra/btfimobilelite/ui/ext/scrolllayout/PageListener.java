/*
 * Receives the new page index when ScrollLayout.scrollToPage changes pages.
 */
package com.telritra.btfimobilelite.ui.ext.scrolllayout;

public interface PageListener {
    void onPageChanged(int currentPage);
}
