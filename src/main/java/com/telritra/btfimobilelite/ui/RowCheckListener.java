/*
 * Keeps the file list to a single checked row and mirrors that row's path into the FileManager's
 * selectedPath.
 */
package com.telritra.btfimobilelite.ui;

import android.widget.CompoundButton;

import com.telritra.btfimobilelite.util.Logger;

import java.util.Map;

class RowCheckListener implements CompoundButton.OnCheckedChangeListener {
	final FileListAdapter adapter;

	private final int position;

	RowCheckListener(FileListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// only one row can be checked at a time
			adapter.checkedStates.clear();
			adapter.checkedStates.put(position, isChecked);

			adapter.fileManager.selectedPath = (String) ((Map) adapter.fileManager.fileList
					.get(position)).get("path");
			// Rebinding all rows lets every other row's checkbox show as unchecked from the
			// cleared map.
			adapter.notifyDataSetChanged();
			Logger.debug("FileManager", "path:" + adapter.fileManager.selectedPath
					+ " position:" + position);
		} else {
			// Unchecking clears the choice, leaving selectedPath empty rather than null.
			adapter.checkedStates.clear();
			adapter.fileManager.selectedPath = "";
		}
	}
}
