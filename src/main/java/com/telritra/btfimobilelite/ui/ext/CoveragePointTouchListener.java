/*
 * Handles touches on one coverage-point row: down paints it dark blue with white text, up records
 * the row's position as the adapter's selection and hands it to the CoverageInAct that owns the
 * adapter, and cancel clears the background. The adapter's touching flag follows the gesture, and
 * every event is consumed.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.ColorPalette;

class CoveragePointTouchListener implements View.OnTouchListener {

    final CoveragePointAdapter adapter;
    private final CoveragePointViewHolder holder;

    CoveragePointTouchListener(CoveragePointAdapter adapter, CoveragePointViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (CoveragePointAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter",
                            "<File: LocateApAdapter  Func: onTouch> down.");
                }
                adapter.touching = true;
                adapter.applyTextColor(holder, Color.WHITE);
                view.setBackgroundDrawable(new ColorDrawable(ColorPalette.DARK_BLUE));
                break;
            case MotionEvent.ACTION_UP: {
                if (CoveragePointAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter",
                            "<File: LocateApAdapter  Func: onTouch> up.");
                }

                adapter.touching = false;
                // The adapter's context must be a CoverageInAct, otherwise this cast throws
                // ClassCastException.
                CoverageInAct host = ((CoverageInAct) adapter.context);
                // Reads the position bound in getView, so a recycled row selects the point it
                // currently shows.
                adapter.selectedPosition = (Integer) view.getTag(R.id.about_info1);
                // Up leaves the pressed background in place; the row keeps the dark-blue look
                // through selectedPosition when the list next rebinds.
                host.selectPoint(adapter.selectedPosition);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (CoveragePointAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter",
                            "<File: LocateApAdapter  Func: onTouch> cancel.");
                }
                adapter.touching = false;
                // Cancel, as when the list takes over a drag, drops the highlight without changing
                // the selection.
                adapter.applyTextColor(holder, Color.WHITE);
                view.setBackgroundDrawable(null);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (CoveragePointAdapter.DEBUG) {
                    Logger.debug("LocateApAdapter",
                            "<File: LocateApAdapter  Func: onTouch> move.");
                }
                adapter.touching = true;
                break;
            }
        }

        // Returning true keeps the later events of the gesture on this row.
        return true;
    }
}
