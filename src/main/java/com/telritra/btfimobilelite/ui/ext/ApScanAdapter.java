/*
 * Supplies rows of Wi-Fi scan results to a list inside a SelectApDialog, one ScanResultInfo per
 * position. getView inflates each row once, caches its six text views in an ApScanViewHolder
 * stored as the view's tag, and attaches an ApScanTouchListener that highlights the row and
 * reports the tapped entry back to the dialog. The adapter and that listener share the touching
 * flag and the two colouring helpers, and the row's current item reaches the listener through the
 * tag_apinfo view tag.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.util.MacCompanyDb;

import java.util.List;

public class ApScanAdapter extends BaseAdapter {

    /**
     * Supplies the inflater's context and receives the hide-sort and selection calls made by the
     * touch listener.
     */
    SelectApDialog host;
    /**
     * Read by ApScanTouchListener to decide whether each touch phase is logged.
     */
    static boolean DEBUG = true;
    /**
     * Set true by the listener on down and move and false on up and cancel; isTouching reports it.
     */
    boolean touching = false;
    private LayoutInflater inflater;
    private List aps;

    public ApScanAdapter(SelectApDialog host, List aps) {
        this.host = host;
        this.aps = aps;
        this.inflater = LayoutInflater.from(this.host.getContext());
    }

    /**
     * Restores the idle look: SSID and signal in black, the other four fields in the
     * bhu_ui2_authenticate colour read from the BhuMobileService singleton's resources.
     */
    void resetColors(ApScanViewHolder holder) {
        holder.ssidView.setTextColor(Color.BLACK);
        holder.bssidView.setTextColor(BhuMobileService.getInstance().getResources()
                .getColor(R.color.bhu_ui2_authenticate));
        holder.signalView.setTextColor(Color.BLACK);
        holder.channelView.setTextColor(BhuMobileService.getInstance().getResources()
                .getColor(R.color.bhu_ui2_authenticate));
        holder.companyView.setTextColor(BhuMobileService.getInstance().getResources()
                .getColor(R.color.bhu_ui2_authenticate));
        holder.capView.setTextColor(BhuMobileService.getInstance().getResources()
                .getColor(R.color.bhu_ui2_authenticate));
    }

    void applyTextColor(ApScanViewHolder holder, int color) {

        holder.ssidView.setTextColor(color);
        holder.bssidView.setTextColor(color);
        holder.signalView.setTextColor(color);
        holder.channelView.setTextColor(color);
        holder.companyView.setTextColor(color);
        holder.capView.setTextColor(color);
    }

    public boolean isTouching() {
        return this.touching;
    }

    @Override
    public int getCount() {
        return aps.size();
    }

    @Override
    public Object getItem(int position) {
        return aps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflation and listener setup run only for fresh views; recycled views keep their
            // holder and listener, so the listener holds no position and reads the item from the
            // tag set below.
            convertView = inflater.inflate(R.layout.item_scan_ap_info, null);
            ApScanViewHolder holder = new ApScanViewHolder(this);
            holder.ssidView = (TextView) convertView.findViewById(R.id.scan_ssid);
            holder.bssidView = (TextView) convertView.findViewById(R.id.scan_bssid);
            holder.signalView = (TextView) convertView.findViewById(R.id.scan_signal);
            holder.channelView = (TextView) convertView.findViewById(R.id.scan_channel);
            holder.companyView = (TextView) convertView.findViewById(R.id.scan_company);
            holder.capView = (TextView) convertView.findViewById(R.id.scan_cap);
            convertView.setTag(holder);
            convertView.setOnTouchListener(new ApScanTouchListener(this, holder));
        }

        ApScanViewHolder holder = (ApScanViewHolder) convertView.getTag();
        ScanResultInfo ra = (ScanResultInfo) aps.get(position);
        holder.ssidView.setText(ra.ssid);
        holder.bssidView.setText(ra.bssid);
        // A level of -65 shows as "-65 dBm".
        holder.signalView.setText(ra.level + " dBm");
        holder.channelView.setText(MacCompanyDb.getInstance().describeChannel(ra.frequency));
        holder.companyView.setText(ra.company);
        holder.capView.setText(ra.capability);

        // Clears any white-on-blue highlight a recycled view may still carry from an earlier
        // press.
        resetColors(holder);
        // Refreshed on every bind so the listener reads the item now shown in this row, not the
        // one the view was created for.
        convertView.setTag(R.id.tag_apinfo, ra);

        return convertView;
    }
}
