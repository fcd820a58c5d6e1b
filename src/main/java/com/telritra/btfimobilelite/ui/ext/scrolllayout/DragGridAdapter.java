/*
 * Binds a list of BaseCase tiles to grid cells inflated from item_drag_grid. Each cell gets a
 * title, an icon looked up by case id, a retry-count badge and a background tinted from
 * IpAddressUtil.getStatusColor. Layout params are computed once in the constructor from itemHeight
 * and shared by every cell, so all tiles keep the same size and spacing. The bound BaseCase is
 * stored as the view tag, so code holding a cell can recover its item.
 */
package com.telritra.btfimobilelite.ui.ext.scrolllayout;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.util.IpAddressUtil;
import com.telritra.btfimobilelite.util.NumberFormats;

import java.util.List;

public class DragGridAdapter extends BaseAdapter {

    public final String logTag = "DragGridAdapter";
    private Context context = null;
    /**
     * Raw list; every element must be a BaseCase, because getView casts it without checking.
     */
    private List items = null;
    /**
     * Static and shared by all adapters. Each constructor puts the same keys again, so repeated
     * construction only overwrites entries with equal values.
     */
    public static final SparseIntArray iconResources = new SparseIntArray();
    private int itemHeight;
    private LinearLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams nameParams;
    private RelativeLayout.LayoutParams iconParams;

    public DragGridAdapter(Context context, List item, int itemWidth, int itemHeight) {
        this.context = context;
        items = item;
        this.itemHeight = itemHeight;
        populateIconMap();
        initLayoutParams();
    }

    private void initLayoutParams() {
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        // Margin and icon side both scale with itemHeight. For 200 px, 200/5.7 ≈ 35.1 and 200/2.5
        // = 80, before NumberFormats.roundToInt turns them into ints.
        int itemMargin = NumberFormats.roundToInt(itemHeight / 5.7);
        nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.bottomMargin = itemMargin;
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int iconWidth = NumberFormats.roundToInt(itemHeight / 2.5);  //icon边长
        iconParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        iconParams.topMargin = itemMargin;
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Keys are the values returned by BaseCase.getCaseId, which getView reads back. A case id
     * missing here makes SparseIntArray.get return its default of 0.
     */
    void populateIconMap() {
        //ping
        iconResources.put(257, R.drawable.home_icon_ping);
        //ftp
        iconResources.put(258, R.drawable.home_icon_ftp);
        //http
        iconResources.put(259, R.drawable.home_icon_http);
        //band
        iconResources.put(260, R.drawable.home_icon_band);
        //覆盖度测试
        iconResources.put(769, R.drawable.home_icon_coverage);
        //wScan
        iconResources.put(1025, R.drawable.home_icon_scan);
        //圖片定位
        iconResources.put(1026, R.drawable.home_icon_locate);
        //webportal
        iconResources.put(261, R.drawable.home_icon_portal);
        //soft wifi
        iconResources.put(1028, R.drawable.home_wireless_icon);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay attached to an item if the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCase bc = (BaseCase) items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drag_grid, null);
        }
        RelativeLayout mainFrame = (RelativeLayout) convertView.findViewById(R.id.item_drag_frame);
        mainFrame.setLayoutParams(itemParams);

        RelativeLayout frame = (RelativeLayout) convertView.findViewById(R.id.item_drag_grid);
        TextView title = (TextView) convertView.findViewById(R.id.test_name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.test_icon);
        TextView record = (TextView) convertView.findViewById(R.id.test_record);

        //设置文字
        title.setLayoutParams(nameParams);
        title.setText(bc.getTitle());
        //设置图像大小和可见性
        icon.setLayoutParams(iconParams);
        // Recycled cells keep their old state, so each branch sets visibility and text again.
        // Supported cases hide the badge at 0 or below, show the number from 1 to 99, and show 99+
        // from 100 up (150 shows 99+). Unsupported cases get a visible but empty badge.
        if (bc.isSupported()) {
            int result = bc.getRetryCount();
            String test = null;
            if (result <= 0) {
                record.setVisibility(View.INVISIBLE);
                test = null;
            } else {
                record.setVisibility(View.VISIBLE);
                if (result < 100) {
                    test = String.valueOf(result);
                } else {
                    test = "99+";
                }
            }

            if (test != null) {
                record.setText(test);
            }
        } else {
            record.setVisibility(View.VISIBLE);
            record.setText("");
        }

        icon.setImageResource(iconResources.get(bc.getCaseId()));

        int color = IpAddressUtil.getStatusColor(bc);
        // Lowers the alpha byte of the ARGB colour by 0x1A, so 0xFF00FF00 becomes 0xE500FF00 and
        // the background turns slightly translucent.
        frame.setBackgroundColor(color - 0x1A000000);
        convertView.setTag(bc);  //關聯itemData
        return convertView;
    }
}
