/*
 * Finishes a leftward slide of the right panel: when the animation ends, it moves the panel's real
 * layout position left by slideDistance and keeps its width at rightWidth.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.animation.Animation;
import android.widget.RelativeLayout.LayoutParams;

class DataManagerSlideLeftAnimListener implements
    Animation.AnimationListener
{
    final DataManagerAct activity;

    DataManagerSlideLeftAnimListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Example: a panel at left 300 with slideDistance 200 gets leftMargin 100 and rightMargin
        // -100; rightMargin is always the negative of leftMargin.
        int left = activity.rightPanel.getLeft()
            - (int) activity.slideDistance;
        // A view animation only shifts where the panel is drawn, so the animation is cleared and
        // the final spot is fixed through layout params.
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
