/*
 * Caches the order, signal and unit text views of one coverage-point row for rebinding and touch
 * recolouring.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.widget.TextView;

class CoveragePointViewHolder {

    final CoveragePointAdapter adapter;

    CoveragePointViewHolder(CoveragePointAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView orderView;
    public TextView signalView;
    public TextView unitView;
}
