/*
 * Handles taps on the three ping target radios: it finds which entry of radios was tapped, checks
 * it, and fills ipEdit with the matching address. Index 0 takes the address from the ping case
 * record held by TestCaseManager and leaves the field editable. Indices 1 and 2 show the gateway
 * or the first DNS from the activity's config in a locked field. Each branch unchecks the other
 * two named radios itself.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.RadioButton;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.PingCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

public class PingRadioClickListener implements
    View.OnClickListener
{
    final PingParamAct activity;

    public PingRadioClickListener(PingParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The record is fetched and cast before the enabled check, so case 257 must exist and hold
        // a PingBriefRecord even for clicks that are then ignored.
        PingCase pingCase = (PingCase) TestCaseManager.getInstance()
            .getCaseById(
                257);
        PingBriefRecord record = (PingBriefRecord) pingCase.getData();
        RadioButton button = (RadioButton) v;
        if (!v.isEnabled())
        {
            Logger.warn("PingParamAct",
                "<func: onClick> the radioButton view is disabled, just retrun. view:"
                    + v.getId());
            return;
        }
        // A linear search over slots 0 to 2, stopped by the first match: tapping radios[1] leaves
        // index 1, and no match leaves index 3.
        int index = 0;
        for (; index <= 2; index++)
        {
            if (button == activity.radios[index])
            {
                break;
            }
        }
        if (index > 2)
        {
            Logger.warn("PingParamAct",
                "<func: onClick> the radioButton view is unkown, just retrun. view:"
                    + v.getId());
            return;
        }
        // check the clicked button
        button.setChecked(true);
        switch (index)
        {
        case 0:
            // Index 0 shows the record's own address in an editable field.
            activity.ipEdit.setText(record.pingCfg.address);
            // Black text and an enabled field mark the address as one the user can edit.
            activity.ipEdit.setTextColor(activity.getResources().getColor(
                R.color.bhu_black));
            activity.ipEdit.setEnabled(true);
            // Because the field is editable again, its frame follows whatever focus the field has
            // right now.
            if (activity.ipEdit.hasFocus())
            {
                activity.ipFrame.setImageResource(R.drawable.param_frame_bg_focus);
            }
            else
            {
                activity.ipFrame.setImageResource(R.drawable.param_frame_bg_normal);
            }
            // The cursor moves to the end of the restored text, so typing appends to it.
            Editable editable = activity.ipEdit.getEditableText();
            Selection.setSelection(editable, editable.length());
            // Clearing the other two by hand mirrors the pick only if radios[0], radios[1] and
            // radios[2] are userRadio, gatewayRadio and dnsRadio, which cases 1 and 2 also assume.
            activity.dnsRadio.setChecked(false);
            activity.gatewayRadio.setChecked(false);
            break;
        case 1:
            activity.ipEdit.setText(activity.config.gateWay);
            activity.ipEdit.setTextColor(activity.getResources().getColor(
                R.color.bhu_ui2_authenticate));
            // The field is locked and its frame reset to normal; PingFrameFocusListener ignores
            // disabled views, so the frame stays normal.
            activity.ipEdit.setEnabled(false);
            activity.ipFrame.setImageResource(R.drawable.param_frame_bg_normal);
            activity.dnsRadio.setChecked(false);
            activity.userRadio.setChecked(false);
            break;
        case 2:
            activity.ipEdit.setText(activity.config.firstDns);
            activity.ipEdit.setTextColor(activity.getResources().getColor(
                R.color.bhu_ui2_authenticate));
            activity.ipEdit.setEnabled(false);
            activity.ipFrame.setImageResource(R.drawable.param_frame_bg_normal);
            activity.gatewayRadio.setChecked(false);
            activity.userRadio.setChecked(false);
            break;
        default:
            break;
        }
    }
}
