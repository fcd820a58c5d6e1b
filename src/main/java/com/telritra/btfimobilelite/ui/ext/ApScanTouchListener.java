/*
 * Drives press feedback and selection for one scan-result row: down paints it white on dark blue,
 * up restores the adapter's colours and passes the row's ScanResultInfo to the dialog's
 * onApSelected, and cancel restores colours without selecting. Every event first asks the dialog
 * to hide its sort view, and the adapter's touching flag tracks whether a gesture is in progress.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.ColorPalette;

class ApScanTouchListener implements View.OnTouchListener {

    final ApScanAdapter adapter;
    private final ApScanViewHolder holder;

    ApScanTouchListener(ApScanAdapter adapter, ApScanViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getAction();

        // Runs for every event, so the sort view is hidden as soon as any touch reaches a row.
        adapter.host.hideSortView(200L);

        // Masking removes pointer-index bits; secondary-pointer actions keep their own codes and
        // match no case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (ApScanAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter", "<File: LocateApAdapter  Func: onTouch> down.");
                }
                adapter.touching = true;
                adapter.host.hideSortView(200L);
                adapter.applyTextColor(holder, Color.WHITE);
                view.setBackgroundDrawable(new ColorDrawable(ColorPalette.DARK_BLUE));
                break;
            case MotionEvent.ACTION_UP: {
                if (ApScanAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter", "<File: LocateApAdapter  Func: onTouch> up.");
                }

                adapter.touching = false;
                adapter.resetColors(holder);
                view.setBackgroundDrawable(null);
                // The item comes from the tag set at the latest bind, so a recycled row selects
                // the entry it currently shows.
                ScanResultInfo ap = (ScanResultInfo) view.getTag(R.id.tag_apinfo);
                adapter.host.onApSelected(ap);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (ApScanAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter", "<File: LocateApAdapter  Func: onTouch> cancel.");
                }
                adapter.touching = false;
                adapter.resetColors(holder);
                view.setBackgroundDrawable(null);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (ApScanAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter", "<File: LocateApAdapter  Func: onTouch> move.");
                }
                adapter.touching = true;
                break;
            }
        }

        // Consuming every event keeps the gesture on this row, so selection happens here rather
        // than through a list item click.
        return true;
    }
}
