/*
 * Lists coverage measurement points as rows with a 1-based order number and the point's RSSI. Each
 * row is inflated once with a CoveragePointViewHolder as its tag and a CoveragePointTouchListener,
 * and its current position is stored under the about_info1 tag so the listener can report which
 * point was tapped. selectedPosition, written by the listener on touch-up, decides which row gets
 * the dark-blue background at the next bind.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.coverage.SignalDot;
import com.telritra.btfimobilelite.webportal.ColorPalette;

import java.util.List;

public class CoveragePointAdapter extends BaseAdapter {

    static boolean DEBUG = true;
    boolean touching = false;
    /**
     * -1 means no point is selected; clearSelection restores it but does not redraw rows.
     */
    int selectedPosition = -1;
    Context context;
    private LayoutInflater inflater;
    private List points;

    public CoveragePointAdapter(Context context, List points) {
        this.context = context;
        this.points = points;
        this.inflater = LayoutInflater.from(context);
    }

    public void clearSelection() {
        selectedPosition = -1;
    }

    void applyTextColor(CoveragePointViewHolder holder, int color) {
        holder.orderView.setTextColor(color);
        holder.signalView.setTextColor(color);
        holder.unitView.setTextColor(color);
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_point_info, null);
            CoveragePointViewHolder holder = new CoveragePointViewHolder(this);

            holder.orderView = (TextView) convertView.findViewById(R.id.order);
            holder.signalView = (TextView) convertView.findViewById(R.id.signal);
            // unitView is recoloured but its text is left as inflated.
            holder.unitView = (TextView) convertView.findViewById(R.id.unit);

            convertView.setTag(holder);
            convertView.setOnTouchListener(new CoveragePointTouchListener(this, holder));
        }

        CoveragePointViewHolder holder = (CoveragePointViewHolder) convertView.getTag();
        SignalDot dot = (SignalDot) points.get(position);
        // Position 0 shows as order 1.
        holder.orderView.setText("" + (position + 1));
        holder.signalView.setText(dot.getRssi() + "");
        // Rebound each time so a recycled row reports its current position, not the one it was
        // inflated for.
        convertView.setTag(R.id.about_info1, position);

        // Text is white in both branches; only the background marks the selected row.
        int txtColor = Color.WHITE;
        if (this.selectedPosition == position) {
            applyTextColor(holder, txtColor);
            convertView.setBackgroundDrawable(new ColorDrawable(ColorPalette.DARK_BLUE));
        } else {
            applyTextColor(holder, txtColor);
            convertView.setBackgroundDrawable(null);
        }

        return convertView;
    }
}
