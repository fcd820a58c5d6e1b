/*
 * Switches the frame image at a fixed index between focused and normal as the associated field
 * gains or loses focus. The index must lie inside frames.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.R;

class HttpFrameFocusListener implements
    View.OnFocusChangeListener
{
    final HttpParamAct activity;
    private final int index;

    HttpFrameFocusListener(HttpParamAct activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            activity.frames[index].setImageResource(R.drawable.param_frame_bg_focus);
        }
        else
        {
            activity.frames[index].setImageResource(R.drawable.param_frame_bg_normal);
        }
    }
}
