/*
 * Turns touches on a DotView into its gesture state. A first finger starts a drag, a second starts
 * a pinch zoom, and moves pan or zoom only while no case is running. When a bitmap is set, lifting
 * the finger clamps the scale and position and may record a tapped dot; the state is then cleared.
 */
package com.telritra.btfimobilelite.entity.coverage;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.util.Logger;

class DotTouchListener
    implements android.view.View.OnTouchListener
{
    final DotView view;

    DotTouchListener(DotView dotview)
    {
        view = dotview;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionevent)
    {
        // Masking with ACTION_MASK drops the pointer index, so a second finger still matches
        // ACTION_POINTER_DOWN.
        switch (motionevent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			Logger.d("DotView",
					"<File: DotView  Func: onTouch> action down.");
			// runCase compares this point with the up point, and a shift of at most 10 pixels
			// counts as a tap.
			view.downPoint = new PointF(motionevent.getX(), motionevent.getY());
			view.lastTouchX = motionevent.getX();
			view.lastTouchY = motionevent.getY();
			view.touchMode = 1;
			break;

		}
		case MotionEvent.ACTION_UP: {
			Logger.d("DotView",
					"<File: DotView  Func: onTouch> action up.");
			view.upPoint = new PointF(motionevent.getX(), motionevent.getY());
			// Skipped without a bitmap, since the clamping reads the bitmap's size.
			if (null != view.bitmap) {
				view.updateScale();
				view.adjustX();
				view.adjustY();
				if (!view.activity.fromRecord) {
					view.runCase();
				}
			}
			view.reset();
			break;

		}
		case MotionEvent.ACTION_MOVE: {
			Logger.d("DotView",
					"<File: DotView  Func: onTouch> action move.");
			// While a case is running, moves are dropped so the map stays put.
			if (view.runFinished)
				view.handleMove(motionevent);
			break;

		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			Logger.d("DotView",
					"<File: DotView  Func: onTouch> action point down.");
			if (view.runFinished) {
				view.lastDistance = view.getPointerSpacing(motionevent);
				view.centerPoint = view.midPoint(motionevent);
				view.touchMode = 2;
			}

			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			view.touchMode = 0;
			Logger.d("DotView",
					"<File: DotView  Func: onTouch> action cancel.");
			break;

		}
		}

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }
}
