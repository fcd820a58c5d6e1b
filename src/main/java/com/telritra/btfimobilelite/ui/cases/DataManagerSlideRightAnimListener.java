/*
 * Finishes a rightward slide of the right panel: when the animation ends, it moves the panel's
 * real layout position right by slideDistance and keeps its width at rightWidth.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.animation.Animation;
import android.widget.RelativeLayout.LayoutParams;

class DataManagerSlideRightAnimListener implements
    Animation.AnimationListener
{
    final DataManagerAct activity;

    DataManagerSlideRightAnimListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Example: a panel at left 100 with slideDistance 200 gets leftMargin 300 and rightMargin
        // -300, which undoes the matching left slide.
        int left = activity.rightPanel.getLeft()
            + (int) activity.slideDistance;
        // A view animation only shifts where the panel is drawn, so it is cleared here and the new
        // position is set through layout params.
        activity.rightPanel.clearAnimation();
        LayoutParams params = new LayoutParams((int) activity.rightWidth,
            LayoutParams.FILL_PARENT);
        params.leftMargin = left;
        params.rightMargin = (-left);
        activity.rightPanel.setLayoutParams(params);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
