/*
 * Shows the stored test records of one test case. The case id arrives in the launching intent.
 * initData sets the layout and wires the title, list, select-all box and delete button. The first
 * onResume loads the case's records and attaches a RecordAdapter. Later updates come through a
 * handler message that calls refreshDisplay, which redraws the title count, the selection count
 * and the empty state.
 */
package com.telritra.btfimobilelite.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.util.List;

public class ListRecordAct extends BaseActivity {

    final String tag = "ListRecordAct";

    LayoutInflater layoutInflater = null;
    CheckBox selectAllBox = null;
    Button deleteButton = null;
    ImageView iconImage = null;
    ListView recordListView = null;
    ImageView emptyIcon = null;
    RecordAdapter recordAdapter = null;
    TextView titleText = null;
    TextView selectCountText = null;
    /**
     * Null until the first onResume fetches the records from the case.
     */
    List recordData = null;
    int caseId = 0;
    /**
     * The records are loaded and the adapter is created only once, on the first resume; later
     * resumes rely on refresh messages.
     */
    boolean firstResume = true;
    String recordTypeName = null;

    @Override
    protected void initViews() {
    }

    /**
     * Expects the layout to be set already, because every view is found by id here.
     */
    void setupViews(int recordType) {
        iconImage = (ImageView) this.findViewById(R.id.imageIcon);
        titleText = (TextView) this.findViewById(R.id.tvTitile);
        selectCountText = (TextView) this.findViewById(R.id.tvSelectCount);
        recordListView = (ListView) this.findViewById(R.id.lvRecord);
        emptyIcon = (ImageView) this.findViewById(R.id.ivNullRecord);
        deleteButton = (Button) this.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        selectAllBox = (CheckBox) this.findViewById(R.id.CBSelectAll);
        selectAllBox.setOnClickListener(new SelectAllCheckListener(this));
        // pick the title according to the test case id
        switch (recordType) {
            case 257:
                recordTypeName = this.getResources().getString(R.string.ping_test_record);
                break;
            case 258:
                recordTypeName = this.getResources().getString(R.string.ftp_test_record);
                break;
            case 259:
                recordTypeName = this.getResources().getString(R.string.http_test_record);
                break;
            case 261:
                recordTypeName = this.getResources().getString(R.string.web_test_record);
                break;
            case 769:
                recordTypeName = this.getResources().getString(R.string.coveragein_test_record);
                break;
            default:
                break;
        }
        // The count shows 0 until onResume loads the records.
        titleText.setText(recordTypeName + "(" + "0" + ")");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setContentView(R.layout.activity_record_list);
        // get record type
        caseId = this.getIntent().getIntExtra("com.telritra.btfimobilelite.ui.HomeAct.record", 257);
        Logger.info(tag, "<func: initial> enter, CaseId:" + caseId);

        layoutInflater = getLayoutInflater();
        setupViews(caseId);
    }

    void refreshDisplay() {
        int itemNumber = recordData.size();
        Logger.info(tag, "<func: updateDisplay>enter, recordList.size:" + itemNumber);
        // No adapter means there were no records at the first resume. Either that or an empty list
        // resets the screen to its empty state and disables select-all, so nothing can be
        // selected.
        if (recordAdapter == null || itemNumber == 0) {
            // update case title.
            titleText.setText(recordTypeName + "(" + "0" + ")");
            // reset select all checkbox.
            selectAllBox.setChecked(false);
            selectAllBox.setEnabled(false);
            // reset selected count text.
            selectCountText.setText("");
            // update record list view.
            recordListView.setVisibility(View.GONE);
            // update empty icon.
            emptyIcon.setVisibility(View.VISIBLE);
            return;
        }
        // update case title.
        String itemNumberStr = "" + itemNumber;
        String title = recordTypeName + "(" + itemNumberStr + ")";
        titleText.setText(title);
        // update select item count text
        int selectItem = recordAdapter.getSelectedRecords().size();
        if (selectItem == 0) {
            selectCountText.setText("");
        } else {
            selectCountText.setText("" + recordAdapter.getSelectedRecords().size());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.info(tag, "<func: handleMessage> recv msg, what:" + msg.what);
        switch (msg.what) {
            // This message is the one signal that makes the screen redraw its counts.
            case 16843009:
                refreshDisplay();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(tag, "<func: onResume> enter, isFirstReusme:" + firstResume);

        if (firstResume) {
            // The case is looked up by the id from the intent, and its records become the list the
            // adapter shows.
            BaseCase dataCase = TestCaseManager.getInstance().getCaseById(caseId);
            recordData = dataCase.getRecords();
            if (recordData == null || recordData.size() == 0) {
                recordListView.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
            } else {
                recordListView.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.GONE);
                // The adapter is created only when records exist, which is why refreshDisplay
                // checks for a null adapter.
                recordAdapter = new RecordAdapter(this, layoutInflater, recordData);
                recordListView.setAdapter(recordAdapter);
                recordListView.setOnItemClickListener(new RecordItemClickListener(this));
            }
            // initial case title.
            titleText.setText(recordTypeName + "(" + (recordData == null ? 0 : recordData.size()) + ")");
            firstResume = false;
        }
    }
}
