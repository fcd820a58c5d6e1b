/*
 * Swaps the background of one input frame between the focused and normal images as its field gains
 * or loses focus. Each instance is bound to one slot of frameImages.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.R;

class FtpFrameFocusListener implements
    View.OnFocusChangeListener
{
    final FtpParamAct activity;
    private final int index;

    FtpFrameFocusListener(FtpParamAct activity, int index)
    {
        this.activity = activity;
        // The index is fixed here and must be a valid position in frameImages, or every focus
        // change throws.
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            activity.frameImages[index].setImageResource(R.drawable.param_frame_bg_focus);
        }
        else
        {
            activity.frameImages[index].setImageResource(R.drawable.param_frame_bg_normal);
        }
    }
}
