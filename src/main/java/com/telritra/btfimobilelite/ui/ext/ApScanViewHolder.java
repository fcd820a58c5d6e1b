/*
 * Caches the six text views of one scan-result row so getView and the touch listener can refill
 * and recolour them without lookups.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.widget.TextView;

class ApScanViewHolder {
    final ApScanAdapter adapter;

    ApScanViewHolder(ApScanAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView ssidView;
    public TextView bssidView;
    public TextView signalView;
    public TextView channelView;
    public TextView companyView;
    public TextView capView;
}
