/*
 * Sort orders for the access-point list; SIGNAL is the dialog's default.
 */
package com.telritra.btfimobilelite.ui.ext;

enum SortKey {
    SSID, SIGNAL, CHANNEL, MAC;
    private SortKey() {
    }
}
