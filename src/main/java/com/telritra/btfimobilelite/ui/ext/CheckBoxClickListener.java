/*
 * Stores a row's checked flag in the shared selection model when the user taps that row's
 * checkbox, and keeps the select-all box in step with it. Each list row gets its own instance,
 * bound to its position and view holder. After every tap the activity's handler receives message
 * 202.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.view.View;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

class CheckBoxClickListener implements View.OnClickListener {
    final StatementsAdapter owner;
    private final int position;
    private final ViewHolder holder;
    
    CheckBoxClickListener(StatementsAdapter owner, ViewHolder holder, int position) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }
    
    public void onClick(View v) {
        Logger.d("StatementsBaseAdapter",
                "<File: StatementsBaseAdapter  Func: getView>  h.box.isChecked() : "
                        + holder.checkBox.isChecked());
        
        // Recorded by position, which getView reads back when it rebinds a recycled row.
        owner.dataSource.checkedStates.put(position, holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            if (owner.dataSource.isAllChecked()) {
                if (owner.dataSource.selectAllBox != null) {
                    owner.dataSource.editMode = true;
                    owner.dataSource.selectAllBox.setChecked(true);
                }
            }
        } else {
            // Unchecking any single row clears select-all and leaves edit mode.
            owner.dataSource.editMode = false;
            if (owner.dataSource.selectAllBox != null) {
                owner.dataSource.selectAllBox.setChecked(false);
            }
        }
        BhuMobileService.getInstance().getActivity().getHandler()
                .sendEmptyMessage(202);
    }
}
