/*
 * Called by the radio group on each change of its checked button. Each of the three known ids sets
 * testUrl and addressPosition together, with positions 0 to 2 following the order of the ids.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.RadioGroup;

import com.telritra.btfimobilelite.R;

/**
 * Maps the checked radio to its target URL and addressPosition.
 */
class WebRadioCheckListener implements
    RadioGroup.OnCheckedChangeListener
{
    final WebParamAct activity;

    WebRadioCheckListener(WebParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
        case R.id.rb_co_dot_x1:
            activity.testUrl = "http://www.qq.com/";
            activity.addressPosition = 0;
            break;
        case R.id.rb_co_dot_x2:
            activity.testUrl = "http://www.baidu.com/";
            activity.addressPosition = 1;
            break;
        case R.id.rb_co_dot_x3:
            activity.testUrl = "http://www.sogou.com/";
            activity.addressPosition = 2;
            break;
        // Any other id, including -1 sent when the group is cleared, leaves testUrl and
        // addressPosition as they were.
        default:
            break;
        }
    }
}
