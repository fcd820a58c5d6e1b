/*
 * A GridView that gives touched tiles press feedback. On a down event it finds the tile under the
 * finger and shrinks it to 90% around its centre. On up or cancel it grows the tile back and
 * clears ScreenState.gestureLocked, so the enclosing ScrollLayout may intercept swipes again.
 * Every event that passes the down check is still handed to GridView.onTouchEvent, so normal item
 * clicks and scrolling keep working.
 */
package com.telritra.btfimobilelite.ui.ext.scrolllayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;

import com.telritra.btfimobilelite.util.Logger;

public class DragGridView extends GridView {
    private String logTag = "DragGridView";
    private boolean debugEnabled = true;
    private DragGridListener pageListener;
    private int dragPosition; //the display order of icon
    private int downX, downY; //down 触点
    private int offsetX, offsetY; //偏移量
    private View dragView;
    private Context context;
    private int originPosition; //the natural number order of icon. 0...
    boolean hasMoved = false;

    public DragGridView(Context context) {
        super(context);
        this.context = context;
    }


    public static void scaleUp(View view) {
        // fillAfter keeps the tile at 90% after the 100 ms animation ends, until scaleDown
        // restores it.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.9f, 1, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100);
        scaleAnim.setFillAfter(true);
        view.startAnimation(scaleAnim);
    }

    public static void scaleDown(View view) {
        ScaleAnimation scaleAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100);
        scaleAnim.setFillAfter(true);
        view.startAnimation(scaleAnim);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (debugEnabled)
                    Logger.debug(logTag, "<File: " + logTag + "  Func: onTouchEvent> down.");
                dragPosition = originPosition = pointToPosition(x, y);
                // Returning false on an empty spot, without calling super, tells Android this view
                // wants no further events of that gesture.
                if (dragPosition == INVALID_POSITION) {
                    Logger.warn(logTag, "<File: " + logTag + "  Func: onTouchEvent> invalid position.");
                    return result;
                }

                // getChildAt counts only children currently on screen, so the adapter position is
                // offset by the first visible one. With position 6 touched and position 4 first on
                // screen, child index 2 is used.
                int currentPosition = dragPosition - getFirstVisiblePosition(); //这个东西返回的item显示顺序，并不是位置顺

                dragView = getChildAt(currentPosition); //返回指定索引位置的item
                scaleUp(dragView); //按下即刻有所动作
                break;
            case MotionEvent.ACTION_UP:
                if (debugEnabled)
                    Logger.debug(logTag, "<File: " + logTag + "  Func: onTouchEvent> up.");
                scaleDown(dragView);
                // ScrollLayout.onInterceptTouchEvent refuses to intercept while this flag is true.
                ScreenState.gestureLocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (debugEnabled)
                    Logger.debug(logTag, "<File: " + logTag + "  Func: onTouchEvent> move.");
                // hasMoved limits the offset capture to the first move event this view receives.
                if (!hasMoved) {
                    offsetX = x - downX;
                    offsetY = y - downY;
                    hasMoved = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (debugEnabled)
                    Logger.debug(logTag, "<File: " + logTag + "  Func: onTouchEvent> cancel.");
                scaleDown(dragView);
                ScreenState.gestureLocked = false;
                break;
        }
        result = super.onTouchEvent(ev);
        return result;

    }

    //设置页面监听器
    public void setPageListener(DragGridListener pageListener) {
        this.pageListener = pageListener;
    }

}
