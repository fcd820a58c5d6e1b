/*
 * Fills a ListView with saved test records, one row per map item from the CaseSelectionModel. Each
 * row shows its 1-based position, a summary chosen by the record's class id, the test time, and a
 * checkbox whose state lives in the model's checkedStates. Rows are recycled through a ViewHolder.
 * Every bind attaches fresh listeners for the current position and record. Until setDataSource is
 * called, getCount reports zero.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.coverage.CoverageBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.NumberFormats;

import java.util.Map;

public class StatementsAdapter extends BaseAdapter {
    
    CaseSelectionModel dataSource;
    
    Context context;
    
    /**
     * Leaves context unset, but getView needs one to inflate rows and read strings.
     */
    public StatementsAdapter() {
        
    }
    
    public StatementsAdapter(Context context) {
        this.context = context;
    }
    
    public void setDataSource(CaseSelectionModel dataSource) {
        this.dataSource = dataSource;
    }
    
    @Override
    public int getCount() {
        // Zero without a model, so the list draws no rows before setDataSource.
        return dataSource == null ? 0 : dataSource.getItemCount();
    }
    
    @Override
    public Object getItem(int position) {
        return dataSource.getItems().get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't stay stable across data changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row builds and tags a holder; recycled rows reuse the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_statements_case_listview, null);
            
            final ViewHolder holder = new ViewHolder();
            holder.orderView = (TextView) convertView.findViewById(R.id.order);
            holder.infoView = (TextView) convertView.findViewById(R.id.info);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectCheckbox);
            holder.frameView = convertView.findViewById(R.id.frame);
            convertView.setTag(holder);
        }
        
        // Each item is a map holding the record under key_base_brief_record and its type under
        // key_class_id.
        Map map = (Map) dataSource.getItems().get(position);
        final TestInfo record = (TestInfo) map.get("key_base_brief_record");
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Numbers start at 1: position 0 displays "1".
        holder.orderView.setText(position + 1 + "");
        // Listeners are replaced on every bind, because a recycled row may have served another
        // position.
        holder.checkBox.setOnClickListener(new CheckBoxClickListener(this, holder, position));
        holder.frameView.setOnClickListener(new RecordClickListener(this, record));
        
        int classId = (Integer) map.get("key_class_id");
        String infoString = "";
        String timeString = DateUtil.format("yyyy-MM-dd HH:mm", record.testTimeMillis);
        // The class id decides the cast and the summary: failure counts for ping, HTTP and web,
        // average speed for FTP, SSID for coverage, blank otherwise.
        switch (classId) {
            case 257:
                PingBriefRecord pingRecord = (PingBriefRecord) record;
                infoString = context.getString(
                        R.string.test_failure_times) + "  " + pingRecord.pingResult.failedCount;
                break;
            case 258:
                FtpBriefRecord ftpRecord = (FtpBriefRecord) record;
                infoString = context.getString(
                        R.string.ftp_avg_sped) + "  " + NumberFormats.formatSpeed(ftpRecord.ftpResult.avrSpeed);
                break;
            case 259:
                HttpBriefRecord httpBriefRecord = (HttpBriefRecord) record;
                infoString = context.getString(R.string.test_failure_times) + "  "
                        + httpBriefRecord.httpResult.failedCount;
                
                break;
            case 261:
                WebBriefRecord webBriefRecord = (WebBriefRecord) record;
                // Web failures are derived: 10 real runs with 7 successes show 3.
                int failureCount = webBriefRecord.webResult.realTestTimes - webBriefRecord.webResult.successTimes;
                infoString = context.getString(
                        R.string.test_failure_times) + "  " + failureCount;
                break;
            case 769:
                CoverageBriefRecord coverageBriefRecord = (CoverageBriefRecord) record;
                infoString = coverageBriefRecord.apInfo.wifi.ssid;
            default:
                break;
        }
        holder.infoView.setText(infoString);
        holder.timeView.setText(timeString);
        // Restored from the model, because a recycled view may still show another row's state.
        holder.checkBox.setChecked(dataSource.checkedStates.get(position));
        
        return convertView;
    }
    
}
