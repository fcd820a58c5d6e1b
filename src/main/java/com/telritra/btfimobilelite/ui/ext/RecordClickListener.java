/*
 * Opens the detail screen of a saved test record when its list row is tapped. The record's
 * testIndex picks the activity: 258 FTP, 259 HTTP, 261 web portal, 769 coverage, and any other
 * value ping. The chosen activity receives the record's caseId under key_load_record.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Intent;
import android.view.View;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;
import com.telritra.btfimobilelite.ui.cases.DataManagerAct;
import com.telritra.btfimobilelite.ui.cases.FtpAct;
import com.telritra.btfimobilelite.ui.cases.HttpAct;
import com.telritra.btfimobilelite.ui.cases.PingAct;
import com.telritra.btfimobilelite.ui.cases.WebPortalAct;

class RecordClickListener implements View.OnClickListener {
    final StatementsAdapter owner;

    private final TestInfo record;

    RecordClickListener(StatementsAdapter owner, TestInfo record) {
        this.owner = owner;
        this.record = record;
    }

    public void onClick(View v) {
        Intent intent;
        switch (record.testIndex) {
        case 258:
            intent = new Intent(owner.context, FtpAct.class);
            break;
        case 259:
            intent = new Intent(owner.context, HttpAct.class);
            break;
        case 261:
            intent = new Intent(owner.context, WebPortalAct.class);
            break;
        case 769:
            intent = new Intent(owner.context, CoverageInAct.class);
            break;
        // Any unlisted index also lands here, so ping is the fallback and no index is rejected.
        default:
            intent = new Intent(owner.context, PingAct.class);
        }

        intent.putExtra("key_load_record", record.caseId);
        // The context is cast to DataManagerAct for the transition, so this listener needs an
        // adapter built with that activity.
        owner.context.startActivity(intent);
        ((DataManagerAct) owner.context).overridePendingTransition(
                R.anim.start_activity_enter, R.anim.start_activity_exit);
    }
}
