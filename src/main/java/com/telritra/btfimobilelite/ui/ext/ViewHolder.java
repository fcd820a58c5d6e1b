/*
 * Caches one statements row's child views so getView skips repeated lookups on recycled rows.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder {
    
    public CheckBox checkBox;
    public TextView orderView;
    public TextView infoView;
    public TextView timeView;
    public View frameView;
}
